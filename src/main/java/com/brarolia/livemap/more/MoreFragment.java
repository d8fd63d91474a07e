/*
 * Shows the More screen: a profile header with avatar, name and a sign in/out button, plus buttons
 * for settings, rating, sharing, feedback, other apps and an about panel. onCreateView inflates
 * and binds the layout once, keeps it in v, registers receiver with EventBroadcast and wires the
 * buttons; onDestroy undoes the registration and the focus-list entry. Sign-in and sign-out go
 * through the LoginHelper singleton. Its progress arrives as EventBroadcast callbacks on receiver,
 * which rewrite tvSign and, when login or logout finishes, redraw the header from the Profile
 * singleton. Child fragments, the about panel and the no-network dialog, are added to the
 * more_fragment_dialog container.
 */
package com.brarolia.livemap.more;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synerex.manager.FocusManager;
import com.synerex.manager.RemoteConfig;
import com.synerex.manager.Utils;
import com.synerex.manager.login.ExtraLoginData;
import com.synerex.manager.login.Friend;
import com.synerex.manager.login.LoginHelper;
import com.synerex.manager.login.facebook.ExtraLoginFacebookData;
import com.synerex.manager.widget.CustomDialogFragment;
import com.synerex.sovi.R;
import com.brarolia.livemap.AppFragment;
import com.brarolia.livemap.GoogleMapService;
import com.brarolia.livemap.data.Profile;
import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.home.HomeFragment;
import com.brarolia.livemap.utils.EventBroadcast;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends AppFragment {

    private static final String TAG = MoreFragment.class.getSimpleName();
    /**
     * Root view kept across onCreateView calls, so the layout, bindings, registration and
     * listeners are set up only the first time.
     */
    View v;
    @Bind(R.id.more_fragment_btn_setting)
    View btnSetting;
    @Bind(R.id.more_fragment_btn_rate)
    View btnRate;
    @Bind(R.id.more_fragment_btn_share)
    View btnShare;
    @Bind(R.id.more_fragment_btn_feed_back)
    View btnFeedBack;
    @Bind(R.id.more_fragment_btn_more_app)
    View btnMoreApp;
    @Bind(R.id.more_fragment_btn_about)
    View btnAbout;
    @Bind(R.id.more_fragment_iv_avatar)
    ImageView ivAvatar;
    @Bind(R.id.more_fragment_tv_name)
    TextView tvName;
    @Bind(R.id.more_fragment_tv_sign)
    TextView tvSign;
    @Bind(R.id.more_fragment_btn_sign)
    View btnSign;
    /**
     * Only the login and logout callbacks do anything; the stream, map and location callbacks are
     * empty. The handlers write to tvSign and the header views directly, so they rely on
     * ButterKnife.bind having run before register in onCreateView.
     */
    private EventBroadcast.Receiver receiver = new EventBroadcast.Receiver() {
        @Override
        public void onNetworkConnectChange(boolean isConnected) {

        }

        @Override
        public void onGetAllStreams(int localEventId, ArrayList<Stream> streams) {

        }

        @Override
        public void onGetVideoStream(int localEventId, Stream stream, String playlist) {

        }

        @Override
        public void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, long start, int count) {

        }

        @Override
        public void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, int start, int count, double lat, double lng, float delta) {

        }

        @Override
        public void onGetHot(int localEventId, ArrayList<Stream> streams, int type) {

        }

        @Override
        public void onFollowStream(int localEventId, Stream stream) {

        }

        @Override
        public void onUnFollowStream(int localEventId, Stream stream) {

        }

        @Override
        public void onBlockStream(int localEventId, Stream stream) {

        }

        @Override
        public void onReceiveGPSService(int localEventId, GoogleMapService service) {

        }

        @Override
        public void onLocationChange(int localEventId, Location location) {

        }

        @Override
        public void onSettingMapType(int localEventId, int mapType) {

        }

        // A failed login shows a failure text, while each intermediate login step below shows the
        // same progress text whatever its loggingCount.
        @Override
        public void onLoginHelperFacebookFail(int localEventId, int loggingCount) {
            tvSign.setText("Logging in fail");
        }

        @Override
        public void onLoginHelperFacebookSuccess(int localEventId, int loggingCount) {
            tvSign.setText("Logging in");

        }

        @Override
        public void onLoginHelperLoggingFacebook(int localEventId, int loggingCount) {
            tvSign.setText("Logging in");


        }

        @Override
        public void onLoginHelperGettingRemoteConfig(int localEventId, int loggingCount) {
            tvSign.setText("Logging in");


        }

        @Override
        public void onLoginHelperGetRemoteConfigSuccess(int localEventId, int loggingCount) {
            tvSign.setText("Logging in");


        }

        @Override
        public void onLoginHelperGetRemoteConfigFail(int localEventId, int loggingCount) {
            tvSign.setText("Logging in");


        }

        @Override
        public void onLoginHelperGettingGcm(int localEventId, int loggingCount) {
            tvSign.setText("Logging in");


        }

        @Override
        public void onLoginHelperGetGcmSuccess(int localEventId, int loggingCount) {
            tvSign.setText("Logging in");


        }

        @Override
        public void onLoginHelperConnectingServer(int localEventId, int loggingCount) {
            tvSign.setText("Logging in");


        }

        @Override
        public void onLoginHelperConnectServerSuccess(int localEventId, int loggingCount) {
            tvSign.setText("Logging in");


        }

        @Override
        public void onLoginHelperLoggingIn(int localEventId, int loggingCount) {
            tvSign.setText("Logging in");


        }

        // Login has finished, so the progress text is replaced by the header drawn from Profile,
        // which shows SIGN OUT once loginState is no longer NOT_LOGIN.
        @Override
        public void onLogin(int localEventId, int loggingCount) {
            refreshProfileUI();
        }

        @Override
        public void onLoggingOutServer(int localEventId, int logoutCount) {
            tvSign.setText("Logging Out");

        }

        // Reports the server side of logout; the header keeps this text until onLogOut redraws it.
        @Override
        public void onLogOutServerSuccess(int localEventId, int logoutCount) {
            tvSign.setText("Logout success");

        }

        // After logout the header is redrawn from Profile, so NOT_LOGIN clears avatar and name and
        // shows SIGN IN.
        @Override
        public void onLogOut(int localEventId) {
            refreshProfileUI();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check makes later calls return the same view without rebinding, registering
        // receiver again or adding more listeners.
        if (v == null) {
            v = inflater.inflate(R.layout.more_fragment, container, false);
            ButterKnife.bind(this, v);

            EventBroadcast.getInstance(application).register(receiver);
            FocusManager.getInstance(activity).addToFocusList(this);
            // An empty click listener makes the root clickable, so taps on blank areas are
            // consumed here and do not reach views beneath this fragment.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // Both calls need the views bound above; initProfileUI also draws the header once
            // before any login event arrives.
            initButton();
            initProfileUI();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration made with the first view.
        EventBroadcast.getInstance(application).unregister(receiver);
        // Matches addToFocusList in onCreateView, so this fragment is not left in FocusManager
        // after it is destroyed.
        FocusManager.getInstance(activity).removeFromFocusList(this);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false on every call, including while the about panel is showing.
        return false;
    }

    private void initButton() {
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings are shown by the parent HomeFragment. If this fragment has any other
                // parent, the click does nothing.
                if (getParentFragment() instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) getParentFragment();
                    homeFragment.showSettingFragment();
                }
            }
        });

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market link from RemoteConfig comes first. An empty value falls back to the
                // store details page for this package, e.g. package com.example gives
                // ...details?id=com.example.
                String marketUrl = RemoteConfig.getInstance(application).market;
                if (TextUtils.isEmpty(marketUrl)) {
                    marketUrl = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
                }
                if (!TextUtils.isEmpty(marketUrl)) {
                    Log.i(TAG, "onComplete: ripple rate: url: " + marketUrl);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                } else {
                    Log.e(TAG, "onComplete: ripple rate: ");
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String urlToShare = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();

                // First hands the store link as plain text to one share activity named by package
                // and class. If starting it throws, e.g. when that app is not installed, the catch
                // opens the web sharer page in a browser with the link appended as the u
                // parameter.
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.facebook.katana", "com.facebook.katana.activity.composer.ImplicitShareIntentHandler");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                    startActivity(intent);

                } catch (Exception e) {
                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;

                    //Open this in a browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                    startActivity(intent);
                }
            }
        });

        btnFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.sendEmail(new String[]{"support@feedback.example"}, "[Sovi] Feedback on android version 1.0", "Hello Team, \n", activity);
            }
        });

        btnMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the developer's store page through whatever app handles ACTION_VIEW for
                // this URL.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
            }
        });

        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAboutFragment();
            }
        });
    }

    /**
     * Reuses an existing AboutFragment child instead of stacking another. A hidden one is shown
     * again and a visible one is left alone. Only when none is found is a new one added to the
     * dialog container, tagged with its class name.
     */
    private void showAboutFragment() {
        boolean alreadyShow = false;
        // getFragments may return null or hold null entries; both are logged and skipped, and the
        // search simply finds no AboutFragment.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            int fragmentNum = fragmentList.size();
            for (int i = 0; i < fragmentNum; i++) {
                Fragment fragment = fragmentList.get(i);
                if (fragment != null) {
                    if (fragment instanceof AboutFragment) {
                        alreadyShow = true;
                        if (fragment.isHidden()) {
                            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                            transaction.show(fragment);
                            // commitAllowingStateLoss lets the transaction run even after the
                            // fragment's state has been saved, at the cost that the change can be
                            // lost if that state is restored.
                            transaction.commitAllowingStateLoss();
                        }
                    }
                } else {
                    com.synerex.manager.log.Log.get().e(TAG, "showEvent: check fragment list: fragment null");
                }
            }
        } else {
            com.synerex.manager.log.Log.get().e(TAG, "onItemClick fragmentList null");
        }

        if (!alreadyShow) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            AboutFragment aboutFragment = new AboutFragment();
            transaction.add(R.id.more_fragment_dialog, aboutFragment, AboutFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        } else {
            com.synerex.manager.log.Log.get().i(TAG, "showEvent: already show aboutFragment");
        }
    }

    /**
     * The same button does login or logout, chosen by Profile's loginState at the moment of the
     * click rather than when the listener is set.
     */
    private void initProfileUI() {
        refreshProfileUI();
        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Profile.getInstance(application).loginState == Profile.LOGIN_STATE.NOT_LOGIN) {
                    loginFacebook();
                } else {
                    logoutFacebook();
                }
            }
        });
    }

    /**
     * NOT_LOGIN clears avatar and name. Any other state loads the avatar URL with a transparent
     * placeholder and shows userInfo.name, so userInfo must be set whenever loginState is not
     * NOT_LOGIN.
     */
    private void refreshProfileUI() {
        if (Profile.getInstance(application).loginState == Profile.LOGIN_STATE.NOT_LOGIN) {
            ivAvatar.setImageResource(R.drawable.transparent);
            tvName.setText("");
            tvSign.setText("SIGN IN");
        } else {
            UrlImageViewHelper.setUrlDrawable(ivAvatar, Profile.getInstance(application).userInfo.getTrueAvatarUrl(), R.drawable.transparent);
            tvName.setText(Profile.getInstance(application).userInfo.name);
            tvSign.setText("SIGN OUT");
        }
    }

    /**
     * Hold the values returned by LoginHelper login() and logout() for the latest attempt;
     * loginFacebook and logoutFacebook are the only places that set them.
     */
    private int loggingCount = 0;
    private int logOutCount = 0;

    /**
     * Checks NOT_LOGIN again because Profile may have changed since the click. Without a
     * connection, a dialog offers the Wi-Fi settings. With a connection, login starts only while
     * LoginHelper is also in NOT_LOGIN, so a login already running is not started a second time.
     */
    private void loginFacebook() {

        if (Profile.getInstance(application).loginState == Profile.LOGIN_STATE.NOT_LOGIN) {
            if (!Utils.checkInternetConnection(activity)) {
                CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder();
                builder.title = "No Internet Connection!";
                builder.message = "Check your network settings and try again.";
                builder.positiveButton = "OK";
                builder.negativeButton = "Cancel";
                builder.enableCancel = true;

                builder.delegate = new CustomDialogFragment.Builder.DialogInterface() {
                    @Override
                    public void onClickPositiveButton() {
                        // A device may have no activity for the Wi-Fi settings action; the
                        // exception is only printed and the dialog's click ends there.
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onClickNegativeButton() {

                    }

                    @Override
                    public void onClickNeutralButton() {

                    }
                };

                CustomDialogFragment dialog = new CustomDialogFragment();

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                transaction.add(R.id.more_fragment_dialog, dialog);

                // The builder is set before the commit, so it is already on the dialog when the
                // transaction runs and attaches it.
                dialog.builder = builder;

                transaction.commitAllowingStateLoss();

            } else if (LoginHelper.getInstance(application).state == LoginHelper.State.NOT_LOGIN) {
                // Passes an empty imei and password with the Facebook extra data and account type;
                // progress then comes back through receiver.
                String imei = "";
                String password = "";
                ExtraLoginData extraLoginData = new ExtraLoginFacebookData();
                loggingCount = LoginHelper.getInstance(application).login(imei, password, extraLoginData, Friend.ACCOUNT_TYPE_FACEBOOK);
            } else {
                com.synerex.manager.log.Log.get().e(TAG, "onClick: Button Login: not correct loginHelper state: " + LoginHelper.getInstance(application).state);
            }
        } else {
            com.synerex.manager.log.Log.get().i(TAG, "onClick: Button Login: not correct state: " + Profile.getInstance(application).loginState);
        }
    }

    private void logoutFacebook() {

        LoginHelper.State state = LoginHelper.getInstance(application).state;
        // Skips logout while LoginHelper is in any of the four logout states, so repeated clicks
        // during a logout do not start another. Every other state, including an unfinished login,
        // calls logout().
        if (state != LoginHelper.State.LOG_OUT && state != LoginHelper.State.LOGGING_OUT_SERVER && state != LoginHelper.State.LOG_OUT_SERVER_FAIL && state != LoginHelper.State.LOG_OUT_SERVER_SUCCESS) {
            logOutCount = LoginHelper.getInstance(application).logout();
        } else {
            Log.i(TAG, "onClick: Button logout: You are logging out: so don't logout anymore: " + state);
        }
    }
}

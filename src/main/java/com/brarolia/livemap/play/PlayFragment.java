/*
 * Plays one live stream in a VideoView and links it to the stream's Facebook video page. After the
 * view is created, getVideoStream asks Server for the stream's playlist and rebroadcasts the reply
 * through EventBroadcast. The receiver picks the first http token, caches it in stream.streamUrl
 * and starts playback, and the play, pause, completion and error handlers keep the two buttons in
 * step through refreshVideoViewUI. The Facebook buttons either start a LoginHelper login or, with
 * an access token, fetch the video's permalink_url from the Graph API on a background thread and
 * open it. The receiver is registered in onCreateView and unregistered in onDestroy, so events
 * reach it only in between.
 */
package com.brarolia.livemap.play;

import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.AccessToken;
import com.synerex.manager.FocusManager;
import com.synerex.manager.Global;
import com.synerex.manager.Utils;
import com.synerex.manager.log.Log;
import com.synerex.manager.login.ExtraLoginData;
import com.synerex.manager.login.Friend;
import com.synerex.manager.login.LoginHelper;
import com.synerex.manager.login.facebook.ExtraLoginFacebookData;
import com.synerex.manager.widget.CustomDialogFragment;
import com.synerex.sovi.R;
import com.brarolia.livemap.AppFragment;
import com.brarolia.livemap.GoogleMapService;
import com.brarolia.livemap.data.Profile;
import com.brarolia.livemap.data.Server;
import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.utils.EventBroadcast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayFragment extends AppFragment {

    private static final String TAG = PlayFragment.class.getSimpleName();

    /**
     * onCreateView reads this stream's viewer, name and videoID into the labels. The receiver
     * compares incoming replies against it with equals, and its streamUrl caches the playback URL
     * for later play taps.
     */
    public Stream stream = new Stream();

    /**
     * Filled by ButterKnife.bind in onCreateView. Like the other bound views it is
     * package-private, so the binder in this package can assign it.
     */
    @Bind(R.id.play_fragment_tv_viewer)
    TextView tvViewer;

    @Bind(R.id.play_fragment_tv_name)
    TextView tvName;

    @Bind(R.id.play_fragment_tv_video_id)
    TextView tvVideoId;

    @Bind(R.id.play_fragment_btn_back)
    View btnBack;

    @Bind(R.id.play_fragment_btn_rotate)
    View btnRotate;

    @Bind(R.id.play_fragment_video_view)
    VideoView videoView;

    @Bind(R.id.play_fragment_progress_loading)
    View progressLoading;

    @Bind(R.id.play_fragment_view_on_facebook)
    View viewOnFacebook;

    @Bind(R.id.play_fragment_btn_view_on_facebook)
    View btnViewOnFacebook;

    @Bind(R.id.play_fragment_login_facebook)
    View logInFacebook;

    @Bind(R.id.play_fragment_btn_login_facebook)
    View btnLoginFacebook;

    @Bind(R.id.play_fragment_btn_logout_facebook)
    View btnLogoutFacebook;

    @Bind(R.id.play_fragment_tv_login_state)
    TextView tvLoginState;

    @Bind(R.id.play_fragment_btn_play)
    View btnPlay;

    @Bind(R.id.play_fragment_btn_pause)
    View btnPause;


    /**
     * Counts rotate taps and is never reset; each tap adds a quarter turn, so three taps give 270
     * degrees and four give 360, which looks the same as upright.
     */
    int rotate = 0;
    /**
     * Only the video-stream, login and logout callbacks act; every other callback here is left
     * empty.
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
            // Replies for other streams may come through the same broadcast, so only a stream
            // equal to this fragment's one is played.
            if (PlayFragment.this.stream.equals(stream)) {
                // Stream that we need get url stream
                final String url = getVideoUrl(playlist);
                Log.get().i(TAG, "onGetVideoStream: " + url);

                // save links for later use
                stream.streamUrl = url;

                // If the playlist held no http token, url is the empty string; because streamUrl
                // is then empty, the next play tap fetches the stream again instead of reusing it.
                Uri videoUri = Uri.parse(url);
                videoView.setVideoURI(videoUri);
                videoView.start();
                // From here on refreshVideoViewUI shows either a play or a pause button instead of
                // hiding both.
                alreadyLoadStreamUrl = true;

                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
            }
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
        public void onLocationChange(int localEventId, final Location location) {

        }

        @Override
        public void onSettingMapType(int localEventId, int mapType) {

        }

        // Each login and logout step only writes a status line into tvLoginState, and most
        // intermediate steps show the same "Logging" text.
        @Override
        public void onLoginHelperFacebookFail(int localEventId, int loggingCount) {
            tvLoginState.setText("Login Facebook Fail");
        }

        @Override
        public void onLoginHelperFacebookSuccess(int localEventId, int loggingCount) {
            tvLoginState.setText("Login Facebook success");
        }

        @Override
        public void onLoginHelperLoggingFacebook(int localEventId, int loggingCount) {
            tvLoginState.setText("Logging Facebook");
        }

        @Override
        public void onLoginHelperGettingRemoteConfig(int localEventId, int loggingCount) {
            tvLoginState.setText("Logging");

        }

        @Override
        public void onLoginHelperGetRemoteConfigSuccess(int localEventId, int loggingCount) {
            tvLoginState.setText("Logging");
        }

        @Override
        public void onLoginHelperGetRemoteConfigFail(int localEventId, int loggingCount) {
            tvLoginState.setText("Login fail");
        }

        @Override
        public void onLoginHelperGettingGcm(int localEventId, int loggingCount) {
            tvLoginState.setText("Logging");
        }

        @Override
        public void onLoginHelperGetGcmSuccess(int localEventId, int loggingCount) {
            tvLoginState.setText("Logging");
        }

        @Override
        public void onLoginHelperConnectingServer(int localEventId, int loggingCount) {
            tvLoginState.setText("Logging");
        }

        @Override
        public void onLoginHelperConnectServerSuccess(int localEventId, int loggingCount) {
            tvLoginState.setText("Logging");
        }

        @Override
        public void onLoginHelperLoggingIn(int localEventId, int loggingCount) {
            tvLoginState.setText("Logging");
        }

        @Override
        public void onLogin(int localEventId, int loggingCount) {
            tvLoginState.setText("Login success");

            refreshUIViewOnFacebook();

            // The buttons were refreshed first. The page is then opened only when the count
            // matches the one returned by this fragment's own login call, so a login started
            // elsewhere does not open it.
            if (PlayFragment.this.loggingCount == loggingCount)
                viewOnFacebook();
        }

        @Override
        public void onLoggingOutServer(int localEventId, int logoutCount) {
            tvLoginState.setText("Logging out");
        }

        @Override
        public void onLogOutServerSuccess(int localEventId, int logoutCount) {
            tvLoginState.setText("Logging out");
        }

        @Override
        public void onLogOut(int localEventId) {
            tvLoginState.setText("Logout success");
            // With the profile no longer logged in, the refresh brings back the login button.
            refreshUIViewOnFacebook();
        }
    };

    /**
     * Holds the value returned by this fragment's last LoginHelper.login call, and is 0 until
     * then.
     */
    private int loggingCount = 0;
    /**
     * True while a permalink request is in flight. It is volatile because doInBackground clears it
     * on a worker thread while getFacebookViewer reads and sets it on the calling thread.
     */
    volatile boolean isViewing = false;
    /**
     * Stays false until the first playlist reply for this stream arrives; while it is false,
     * refreshVideoViewUI hides both play and pause.
     */
    private boolean alreadyLoadStreamUrl = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_fragment, container, false);
        // Must run before any bound field is used below, or those fields are still null.
        ButterKnife.bind(this, view);

        // Paired with the unregister in onDestroy; while registered, the receiver writes into this
        // fragment's views.
        EventBroadcast.getInstance(application).register(receiver);
        FocusManager.getInstance(activity).addToFocusList(this);

        // Setting an empty click listener makes the root view clickable, so taps on blank areas
        // are consumed here and do not reach views behind the fragment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Does nothing while the video is playing. With a cached streamUrl it sets the URI again
        // and starts; otherwise it hides both buttons and refetches, and the receiver or the error
        // path restores them.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!videoView.isPlaying()) {
                    if (!TextUtils.isEmpty(stream.streamUrl)) {
                        final Uri videoUri = Uri.parse(stream.streamUrl);
                        videoView.setVideoURI(videoUri);
                        videoView.start();
                        btnPlay.setVisibility(View.GONE);
                        btnPause.setVisibility(View.VISIBLE);
                    } else {
                        Log.get().i(TAG, "videoView: onClickButtonPlay: don't have stream url: need find");
                        btnPlay.setVisibility(View.GONE);
                        btnPause.setVisibility(View.GONE);

                        // fetch the stream url
                        getVideoStream();
                    }
                } else {
                    Log.get().i(TAG, "videoView: onClickPlay: isPlaying");
                }
            }
        });
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopPlayback releases the player rather than pausing it, which is why the play
                // handler sets the URI again before calling start.
                videoView.stopPlayback();


                btnPlay.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.GONE);
            }
        });


        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.get().i(TAG, "videoView: onCompletion: " + mp);
                // After playback ends isPlaying is false, so once a URL has loaded this brings the
                // play button back.
                refreshVideoViewUI();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.get().i(TAG, "videoView: onError: " + mp + ", " + what + ", " + extra);

                refreshVideoViewUI();

                // Returning false leaves the error unhandled, so the VideoView's own error
                // handling still runs after this refresh.
                return false;
            }
        });
        // VideoView.setOnInfoListener exists only from API 17, so older devices skip the info
        // logging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Log.get().i(TAG, "videoView: onInfo: " + mp + ", " + what + ", " + extra);
                    return false;
                }
            });
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.get().i(TAG, "videoView: onPreparedListener: " + mp);
                btnPlay.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);
            }
        });


        // No URL has arrived at this point, so both buttons start hidden.
        refreshVideoViewUI();

        // Concatenating with "" turns stream.viewer into a String for setText.
        tvViewer.setText("" + stream.viewer);
        tvName.setText(stream.name);
        tvVideoId.setText(stream.videoID);

        initViewOnFacebook();

        btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateVideoView();
            }
        });

        return view;
    }


    /**
     * The rotation is rotate times 90 degrees: one tap gives 90, and five give 450, which displays
     * like 90.
     */
    private void rotateVideoView() {
        rotate++;
        videoView.setRotation(rotate * 90);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fetch starts here rather than in onCreateView, so getView() is non-null and
        // getVideoStream can post the spinner to it.
        getVideoStream();
    }

    @Override
    public boolean onBackPressed() {
        dismiss();
        // Returning true reports the back press as consumed after dismiss.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.get().i(TAG, "onDestroy");
        // Mirrors the two registrations in onCreateView, and stopPlayback then releases the
        // player.
        EventBroadcast.getInstance(application).unregister(receiver);
        FocusManager.getInstance(activity).removeFromFocusList(this);

        videoView.stopPlayback();
    }

    /**
     * Splits the playlist on runs of whitespace and returns the first token that contains "http"
     * anywhere, which also matches https. For "a b httpX c" it checks a, then b, and returns
     * httpX; with no match it returns "".
     */
    private String getVideoUrl(String result) {
        String[] separated = result.split("\\s+");
        Log.get().i(TAG, "getVideoUrl: " + separated);
        String url;
        for (int i = 0; i < separated.length; i++) {
            url = separated[i];
            Log.get().i(TAG, "getVideoUrl: " + url);
            if (url.contains("http"))
                return url;
        }
        return "";
    }

    /**
     * Shows the spinner, then asks Server for the playlist. Both outcomes touch views only through
     * getView().post and only while the view exists, so replies after the view is gone change
     * nothing on screen. Success hides the spinner and forwards the reply to EventBroadcast, whose
     * receiver starts playback. An error shows a toast and brings the play button back for a
     * retry.
     */
    private void getVideoStream() {
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    progressLoading.setVisibility(View.VISIBLE);
                }
            });
        }

        Server.GetVideoStreamDelegate delegate = new Server.GetVideoStreamDelegate() {
            @Override
            public void onError() {
                if (getView() != null) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(application, "Error", Toast.LENGTH_SHORT).show();

                            btnPlay.setVisibility(View.VISIBLE);
                            btnPause.setVisibility(View.GONE);

                            progressLoading.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onGetVideoStream(final Stream stream, final String result) {
                if (getView() != null) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            progressLoading.setVisibility(View.GONE);
                        }
                    });
                }

                // A fresh event id from Global tags this broadcast; playback itself happens in
                // receiver.onGetVideoStream.
                EventBroadcast.getInstance(application).delegate.onGetVideoStream(Global.getInstance(application).makeNewEventId(), stream, result);
            }
        };
        Server.getVideoStream(stream, delegate);
    }

    /**
     * A NOT_LOGIN profile shows only the login button; any other profile state shows only logout.
     */
    private void refreshUIViewOnFacebook() {

        if (Profile.getInstance(application).loginState == Profile.LOGIN_STATE.NOT_LOGIN) {
            btnLoginFacebook.setVisibility(View.VISIBLE);
            btnLogoutFacebook.setVisibility(View.GONE);
        } else {
            btnLoginFacebook.setVisibility(View.GONE);
            btnLogoutFacebook.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the initial button visibility, then wires the view, login and logout taps.
     */
    public void initViewOnFacebook() {
        refreshUIViewOnFacebook();

        btnViewOnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewOnFacebook();
            }
        });


        btnLoginFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logInFacebook();
            }
        });

        // LoginHelper.logout ignores a tap while a logout is already under way.
        btnLogoutFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.getInstance(application).logout();
            }
        });
    }

    /**
     * With a current access token it fetches and opens the video's page. Without one it starts a
     * login, and onLogin calls back here when loggingCount matches, finishing the same tap.
     */
    private void viewOnFacebook() {
        Log.get().i(TAG, "viewOnFacebook");
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            Log.get().i(TAG, "viewOnFacebook: has accessToken");
            getFacebookViewer(accessToken, new GetFacebookViewerDelegate() {


                @Override
                public void onError() {
                    // Delegate callbacks arrive on the AsyncTask worker thread, so the toast is
                    // posted to the view.
                    if (getView() != null) {
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(application, "Error", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onOpenLink(final String permalink_url) {
                    // permalink_url comes back as a path, so it is appended to the site root and
                    // opened with ACTION_VIEW.
                    Intent showUserProfile = new Intent(Intent.ACTION_VIEW).setData(
                            Uri.parse("https://www.facebook.com" + permalink_url));
                    activity.startActivity(showUserProfile);
                }
            });
        } else {
            logInFacebook();
        }
    }

    /**
     * Acts only when the profile is not logged in. Without a connection it shows a dialog in the
     * R.id.play_fragment_dialog container, whose OK opens Wi-Fi settings. With a connection it
     * starts a Facebook login only if LoginHelper is also idle; any other LoginHelper state is
     * just logged.
     */
    private void logInFacebook() {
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
                        // startActivity throws if no activity handles the Wi-Fi settings action,
                        // and the catch keeps that from ending the dialog tap with a crash.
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
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.play_fragment_dialog, dialog);
                dialog.builder = builder;
                // commitAllowingStateLoss does not throw if the activity state was already saved,
                // at the cost of losing the dialog on restore.
                transaction.commitAllowingStateLoss();

                Profile.getInstance(application).loginState = Profile.LOGIN_STATE.NOT_LOGIN;
            } else if (LoginHelper.getInstance(application).state == LoginHelper.State.NOT_LOGIN) {
                String email = "";
                String password = "";
                ExtraLoginData extraLoginData = new ExtraLoginFacebookData();
                // The returned count is kept so that onLogin can tell this fragment's own login
                // apart from others.
                loggingCount = LoginHelper.getInstance(application).login(email, password, extraLoginData, Friend.ACCOUNT_TYPE_FACEBOOK);
            } else {
                Log.get().e(TAG, "onClick: Button Login: not correct loginHelper state: " + LoginHelper.getInstance(application).state);
            }
        } else {
            Log.get().i(TAG, "onClick: Button Login: not correct state: " + Profile.getInstance(application).loginState);
        }
    }

    /**
     * A call while isViewing is true is logged and dropped, so repeated taps send one request at a
     * time. The request reads the video's permalink_url from the Graph API with the given token,
     * and either onOpenLink or onError then runs on the worker thread.
     */
    public void getFacebookViewer(final AccessToken token, final GetFacebookViewerDelegate delegate) {
        if (!isViewing) {
            isViewing = true;
            AsyncTask<String, Void, Boolean> task
                    = new AsyncTask<String, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(String... params) {
                    String strUrl = "https://graph.facebook.com/v2.6/" + stream.videoID + "?fields=permalink_url&access_token=" + token.getToken();
                    Uri builtUri = Uri.parse(strUrl).buildUpon().build();
                    try {
                        URL url = new URL(builtUri.toString());
                        Log.get().i(TAG, "getFacebookViewer: videoID: " + stream.videoID);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                        // getInputStream throws IOException for HTTP error responses, which ends
                        // in onError; otherwise the whole body is read as UTF-8.
                        String result = IOUtils.toString(new BufferedInputStream(urlConnection.getInputStream()), "UTF-8");
                        urlConnection.disconnect();
                        Log.get().i(TAG, "getFacebookViewer: " + result);

                        try {
                            final JSONObject jsonObject = new JSONObject(result);
                            // getString throws JSONException when the reply has no permalink_url,
                            // such as an error object, so that case also ends in onError.
                            String permalink_url = jsonObject.getString("permalink_url");

                            Log.get().i(TAG, "permalink url: " + permalink_url);
                            delegate.onOpenLink(permalink_url);
                        } catch (JSONException e) {
                            e.printStackTrace();

                            delegate.onError();
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        delegate.onError();
                    } catch (IOException e) {
                        e.printStackTrace();
                        delegate.onError();
                    }

                    // Cleared after any of the caught outcomes, so the next tap can send a new
                    // request.
                    isViewing = false;
                    // Nothing reads this Boolean result.
                    return true;
                }
            };
            // From API 11, execute runs tasks one after another, so executeOnExecutor with the
            // thread pool keeps this request from waiting behind other tasks; older versions use
            // execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else
                task.execute();
        } else {
            Log.get().i(TAG, "getFacebookViewer: isViewing");
        }
    }

    /**
     * Until a URL has loaded, both buttons stay hidden. After that, exactly one shows: pause while
     * playing and play otherwise.
     */
    private void refreshVideoViewUI() {
        Log.get().i(TAG, "videoView: refreshVideoViewUI: " + videoView.isPlaying());
        if (alreadyLoadStreamUrl) {
            if (videoView.isPlaying()) {
                btnPlay.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);
            } else {
                btnPlay.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.GONE);
            }
        } else {
            btnPlay.setVisibility(View.GONE);
            btnPause.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the outcome of getFacebookViewer, and its methods are called on the AsyncTask
     * worker thread.
     */
    public interface GetFacebookViewerDelegate {
        void onError();

        void onOpenLink(String permalinkUrl);
    }
}

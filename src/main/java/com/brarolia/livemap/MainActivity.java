/*
 * Single host activity that sets up the login, remote config, ads and global managers for itself
 * and then puts the home screen in place. Back presses go first to AdsManager and then to the
 * delegates in FocusManager's focusList, starting from the end of the list, before the activity
 * itself may close. Lifecycle callbacks are passed on to AdsManager, and a pending interstitial is
 * shown on resume when needShowAds was set. Activity results go to the Facebook callback manager.
 * showHome and showExitDialog both reuse an existing fragment instead of adding a second copy.
 */
package com.brarolia.livemap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.maps.GoogleMap;
import com.synerex.manager.AppActivity;
import com.synerex.manager.FocusManager;
import com.synerex.manager.Global;
import com.synerex.manager.RemoteConfig;
import com.synerex.manager.ads.AdsManager;
import com.synerex.manager.log.Log;
import com.synerex.manager.login.LoginHelper;
import com.synerex.manager.login.facebook.Facebook;
import com.synerex.sovi.R;
import com.brarolia.livemap.data.Profile;
import com.brarolia.livemap.fragment.ConfirmExitDialogFragment;
import com.brarolia.livemap.home.HomeFragment;

import java.util.List;

public class MainActivity extends AppActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    public boolean needShowAds = false;
    private GoogleMap mMap;
    private boolean userExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        Facebook.create(this);
        LoginHelper.getInstance(application).onCreate(this);
        RemoteConfig.getInstance(application).onCreate(this);
        AdsManager.create(this);
        AdsManager.getInstance(this).onCreate();
        Global.getInstance(application).onCreate(this);
        showHome();
    }

    /**
     * Scans all attached fragments. If any HomeFragment exists, each hidden one is shown again and
     * no new one is added; otherwise a new HomeFragment is added to main_activity_content, tagged
     * with its simple class name.
     */
    public void showHome() {
        boolean alreadyShow = false;

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        // A null list and null entries are both tolerated; in either case a new HomeFragment is
        // still added when none was found.
        if (fragmentList != null) {
            int fragmentSize = fragmentList.size();
            for (int i = 0; i < fragmentSize; i++) {
                Fragment fragment = fragmentList.get(i);
                if (fragment != null) {
                    if (fragment instanceof HomeFragment) {
                        alreadyShow = true;

                        if (fragment.isHidden()) {

                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.show(fragment);
                            transaction.commitAllowingStateLoss();
                        }
                    }
                } else {
                    Log.get().e(TAG, "showEvent: check fragment list: fragment null");
                }
            }
        } else {
            Log.get().e(TAG, "onItemClick fragmentList null");
        }
        if (!alreadyShow) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            HomeFragment homeFragment = new HomeFragment();
            transaction.add(R.id.main_activity_content, homeFragment, HomeFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        } else {
            Log.get().i(TAG, "showEvent: already show homeFragment");
        }
    }

    @Override
    public void onBackPressed() {
        Log.get().i(TAG, "onBackPressed");
        AdsManager.getInstance(this).onBackPressed();
        if (FocusManager.getInstance(this).focusList.size() > 0) {
            for (int i = FocusManager.getInstance(this).focusList.size() - 1; i >= 0; i--) {
                FocusManager.FragmentInterface delegate = FocusManager.getInstance(this).focusList.get(i);
                boolean consumeEvent = delegate.onBackPressed();
                if (consumeEvent) {
                    return;
                } else {
                    Log.get().i(TAG, "Continue event onBackPressed");
                }
            }
        } else {
            Log.get().i(TAG, "onBackPressed: user exit");
            userExit = true;
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.get().i(TAG, "onResume: " + Profile.getInstance(application).loginState);

        // needShowAds is set from outside this class. The prepared interstitial is shown, old
        // preparations are cleared and the next one is prepared, and then the flag is reset, so
        // one request shows one ad.
        if (needShowAds) {
            Log.get().i(TAG, "need show ads");
            AdsManager.getInstance(this).showPreparedInterestial();
            AdsManager.getInstance(this).clearOldPrepare();
            AdsManager.getInstance(this).prepareInterestial();
            needShowAds = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.get().i(TAG, "onPause");
        AdsManager.getInstance(this).onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.get().i(TAG, "onStart");
        AdsManager.getInstance(this).onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.get().i(TAG, "onStop");
        AdsManager.getInstance(this).onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Facebook.getInstance(application).getCallBackManager().onActivityResult(requestCode, resultCode, data);
    }

    public void setUserExit(boolean userExit) {
        this.userExit = userExit;
    }

    /**
     * Works like showHome but stops at the first ConfirmExitDialogFragment: a hidden one is shown
     * again and a visible one is left alone. Only when none exists is a new one added, untagged,
     * in main_activity_top.
     */
    public void showExitDialog() {
        boolean alreadyShow = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof ConfirmExitDialogFragment) {
                    alreadyShow = true;
                    if (fragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
                    } else {
                        android.util.Log.i(TAG, "fragment already show, no need receiver show again");
                    }
                    break;
                }
            }
        } else {
            android.util.Log.e(TAG, "fragment list null");
        }
        if (!alreadyShow) {
            ConfirmExitDialogFragment confirmExitDialogFragment = new ConfirmExitDialogFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.main_activity_top, confirmExitDialogFragment);
            transaction.commitAllowingStateLoss();
        } else {
            android.util.Log.e(TAG, "already show confirm exit fragment");
        }
    }
}

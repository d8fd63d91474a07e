/*
 * Base class for the app's fragments: once attached, it keeps the host as AppActivity and the
 * process Application as ApplicationContextProvider, so subclasses reach both through public
 * fields. It records pause state in isPausing. It offers two ways to take itself out through a
 * fragment transaction, and it draws its enter and exit animations on a hardware layer that is
 * released when each animation ends.
 */
package com.brarolia.livemap;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.synerex.manager.AppActivity;
import com.synerex.manager.FocusManager;

public abstract class AppFragment extends Fragment implements FocusManager.FragmentInterface {
    private final String TAG = AppFragment.class.getSimpleName();
    public AppActivity activity;
    public ApplicationContextProvider application;
    /**
     * True between onPause and the next onResume, and false before the first pause.
     */
    protected boolean isPausing = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getTrueActivity();
        application = (ApplicationContextProvider) activity.getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private AppActivity getTrueActivity() {
        return (AppActivity) getActivity();
    }

    @Override
    public void onPause() {
        Log.e(TAG, "OnPause");
        super.onPause();
        isPausing = true;
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        isPausing = false;
    }

    /**
     * Removes this fragment only while it still has a view. commitAllowingStateLoss lets the
     * removal run even after the activity saved its state, but the removal can then be lost if
     * that saved state is restored.
     */
    public void dismiss() {
        if (getView() != null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            Log.e(TAG, "dismiss: already dismiss: " + getClass().getCanonicalName());
        }
    }


    /**
     * Same removal as dismiss, but it does nothing and logs nothing when the view is already gone.
     */
    public void remove() {
        if (getView() != null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Log.i(TAG, "onCreateAnimation: ");
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // nextAnim of 0 means no animation resource was given, so anim stays null and no layer
            // is added.
            if (anim == null && nextAnim != 0) {
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            }
            if (anim != null) {
                getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
        return anim;
    }
}

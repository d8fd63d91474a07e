/*
 * Asks the user to confirm leaving the app. onCreate fills a dialog builder with the title, the
 * message, Yes/No labels and a click handler. It then hands the builder to the inherited builder
 * field for the base dialog to use.
 */
package com.brarolia.livemap.fragment;

import android.os.Bundle;
import android.util.Log;

import com.synerex.manager.widget.CustomDialogFragment;
import com.brarolia.livemap.MainActivity;

public class ConfirmExitDialogFragment extends CustomDialogFragment {
    private static final String TAG = ConfirmExitDialogFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        /*Build dialog*/
        final CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder();
        builder.title = "Confirm exit";
        builder.message = "Are you sure to exit?";
        builder.positiveButton = "Yes";
        builder.negativeButton = "No";
        builder.delegate = new Builder.DialogInterface() {
            @Override
            public void onClickPositiveButton() {
                // Yes flags the exit on a MainActivity before finishing, so the flag is set by the
                // time the activity starts closing, then calls the application's completeClose; No
                // only logs and the neutral button does nothing.
                if(activity instanceof MainActivity){
                    ((MainActivity) activity).setUserExit(true);
                }
                activity.finish();
                application.completeClose();
            }

            @Override
            public void onClickNegativeButton() {
                Log.i(TAG,"onClickNegativeButton");
            }

            @Override
            public void onClickNeutralButton() {

            }
        };

        this.builder = builder;
    }
}

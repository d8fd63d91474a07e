/*
 * An in-app alert shown as a fragment and set up by assigning a Builder to the public builder
 * field before the view is created. onCreateView inflates the alert layout and registers the
 * fragment with FocusManager. It then fills the icon, title, message and up to three buttons from
 * the builder, hiding each button whose label is null. Each button calls its delegate method, if a
 * delegate is set, and then dismisses. onDestroy removes the fragment from FocusManager's list,
 * pairing the add made in onCreateView.
 */
package com.synerex.manager.widget;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.manager.FocusManager;
import com.synerex.sovi.R;
import com.brarolia.livemap.AppFragment;

public class CustomDialogFragment extends AppFragment {
    private static final String TAG = CustomDialogFragment.class.getSimpleName();
    /**
     * Read in onCreateView and again by the click and back handlers. When it is null no content is
     * filled in and cancelling is allowed.
     */
    public Builder builder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.alert_dialog, container, false);
        // Registered on each view creation; the matching removal happens only in onDestroy.
        FocusManager.getInstance(activity).addToFocusList(this);

        // A click on the root view, outside the panel, dismisses only when enableCancel is set.
        // Without a builder it dismisses, as a default Builder does.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder == null || builder.enableCancel) {
                    dismiss();
                }
            }
        });

        // Swallows clicks inside the panel so they don't reach the outside-cancel handler
        v.findViewById(R.id.parentPanel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Without a builder, the layout's own texts and all three buttons stay as inflated.
        if(builder != null) {
            ((ImageView) v.findViewById(R.id.fragment_log_out_icon)).setImageResource(builder.icon);
            // A null title falls back to the app name, while a null message clears the text so no
            // layout placeholder shows.
            if(builder.title != null){
                ((TextView) v.findViewById(R.id.alertTitle)).setText(builder.title);
            }else{
                ((TextView) v.findViewById(R.id.alertTitle)).setText(activity.getText(R.string.app_name));
            }

            if(builder.message != null){
                ((TextView) v.findViewById(R.id.fragment_logout_message)).setText(builder.message);
            }else{
                ((TextView) v.findViewById(R.id.fragment_logout_message)).setText("");
            }

            if(builder.positiveButton != null){
                Button btnPositive = (Button) v.findViewById(R.id.alert_dialog_btn_positive);
                btnPositive.setText(builder.positiveButton);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // builder is read when the click happens, not when the listener is set, so
                        // changes to its delegate after creation still apply.
                        if(builder.delegate != null){
                            builder.delegate.onClickPositiveButton();
                        }
                        dismiss();
                    }
                });
            }else{
                // A button without a label is hidden rather than left showing the layout's default
                // text.
                v.findViewById(R.id.alert_dialog_btn_positive).setVisibility(View.GONE);
            }

            if(builder.negativeButton != null){
                Button btnNegative = (Button) v.findViewById(R.id.alert_dialog_btn_negative);
                btnNegative.setText(builder.negativeButton);
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(builder.delegate != null){
                            builder.delegate.onClickNegativeButton();
                        }
                        dismiss();
                    }
                });
            }else{
                v.findViewById(R.id.alert_dialog_btn_negative).setVisibility(View.GONE);
            }

            if(builder.neutralButton != null){
                Button btnNeutral = (Button) v.findViewById(R.id.alert_dialog_btn_neutral);
                btnNeutral.setText(builder.neutralButton);
                btnNeutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(builder.delegate != null){
                            builder.delegate.onClickNeutralButton();
                        }
                        dismiss();
                    }
                });
            }else{
                v.findViewById(R.id.alert_dialog_btn_neutral).setVisibility(View.GONE);
            }
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState: " + outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        FocusManager.getInstance(activity).removeFromFocusList(this);
    }

    @Override
    public void dismiss() {
        // Removes the fragment only while its view exists and its activity is present and not
        // finishing; otherwise it just logs. commitAllowingStateLoss lets the removal go through
        // even after the state has been saved, though the removal may then be lost if that state
        // is restored.
        if (this.getView() != null && this.getActivity() != null && !this.getActivity().isFinishing()) {
            FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
            transaction.remove(this).commitAllowingStateLoss();
        }else{
            Log.e(TAG, "activity error");
        }
    }

    @Override
    public boolean onBackPressed() {
        if(builder == null || builder.enableCancel) {
            dismiss();
        }
        return true;
    }

    /**
     * Holds display options that are read only when the view is built or a button is clicked. By
     * default it uses the launcher icon, enables cancel and has no title, message or buttons.
     */
    public static class Builder{
        public String title = null;
        public int icon = R.drawable.ic_launcher;
        public String message = null;
        public String positiveButton = null;
        public String negativeButton = null;
        public String neutralButton = null;
        /**
         * Controls both the outside-click and the back-press dismissal; the buttons dismiss
         * regardless of it.
         */
        public boolean enableCancel = true;
        public DialogInterface delegate = null;

        public interface DialogInterface{
            void onClickPositiveButton();
            void onClickNegativeButton();
            void onClickNeutralButton();
        }
    }
}

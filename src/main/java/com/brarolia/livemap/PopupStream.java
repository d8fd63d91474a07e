/*
 * Builds a popup menu for one stream with follow, unfollow and block actions; each button sends
 * the matching EventBroadcast event with a fresh event id and then dismisses the popup. Only one
 * of follow and unfollow is visible, chosen by whether the profile's favourites already contain
 * the stream. The constructor only prepares the window, and the caller shows popupWindow.
 */
package com.brarolia.livemap;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.ButterKnife;

import com.synerex.manager.AppActivity;
import com.synerex.manager.Global;
import com.synerex.sovi.R;
import com.brarolia.livemap.data.Profile;
import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.utils.EventBroadcast;

public class PopupStream {
    private static final String TAG = PopupStream.class.getSimpleName();
    public PopupWindow popupWindow = new PopupWindow();
    private Stream stream;

    public PopupStream(final AppActivity activity, final Stream stream) {
        final View v = activity.getLayoutInflater().inflate(R.layout.popup_stream, null, false);
        ButterKnife.bind(this, v);
        popupWindow.setContentView(v);
        v.findViewById(R.id.popup_stream_btn_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBroadcast.getInstance(activity.getApplication()).delegate.onFollowStream(Global.getInstance(activity.getApplication()).makeNewEventId(), stream);
                popupWindow.dismiss();
            }
        });
        v.findViewById(R.id.popup_stream_btn_unfollow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBroadcast.getInstance(activity.getApplication()).delegate.onUnFollowStream(Global.getInstance(activity.getApplication()).makeNewEventId(), stream);
                popupWindow.dismiss();
            }
        });
        v.findViewById(R.id.popup_stream_btn_block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBroadcast.getInstance(activity.getApplication()).delegate.onBlockStream(Global.getInstance(activity.getApplication()).makeNewEventId(), stream);
                popupWindow.dismiss();
            }
        });

        View follow = v.findViewById(R.id.popup_stream_follow);
        View unFollow = v.findViewById(R.id.popup_stream_unfollow);
        // contains uses Stream's equals, so the choice follows equality as Stream defines it; for
        // example, a stream already in favourites shows only unfollow.
        if (Profile.getInstance(activity.getApplication()).favourites.contains(stream)) {
            follow.setVisibility(View.GONE);
            unFollow.setVisibility(View.VISIBLE);
        } else {
            follow.setVisibility(View.VISIBLE);
            unFollow.setVisibility(View.GONE);
        }

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // On older Android versions a non-null background is needed for outside touches and the
        // back key to dismiss the popup; the empty BitmapDrawable draws nothing.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The WRAP_CONTENT layout mode takes precedence over the zero width and height set below,
        // so the window sizes itself to its content.
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(0);
        popupWindow.setWidth(0);
    }
}

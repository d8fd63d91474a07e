/*
 * Renders a list of Stream objects as hot_item rows in a swipeable recycler view. newViewHolder
 * wraps each row in ViewHolder, whose fields ButterKnife binds. withBindHolder fills the row with
 * the stream's picture, name, description and viewer count, sets the favourite icon from the
 * shared Profile, and routes row taps to the Delegate given to setDelegate. clear and addAll edit
 * the streams list without notifying, so the caller must call notifyDataSetChanged afterwards.
 */
package com.brarolia.livemap.hot;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.marshalchen.ultimaterecyclerview.SwipeableUltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.synerex.manager.Global;
import com.synerex.manager.log.Log;
import com.synerex.sovi.R;
import com.brarolia.livemap.data.Profile;
import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.utils.EventBroadcast;

import java.util.ArrayList;

public class HotAdapter extends SwipeableUltimateViewAdapter<Stream> {
    private static final String TAG = HotAdapter.class.getSimpleName();

    private FragmentActivity context;
    /**
     * This is the same list object passed to the constructor; clear and addAll change it in place.
     */
    public ArrayList<Stream> streams;

    public interface Delegate {
        public void onClickRow(Stream stream, int position);

        public void onClickButtonMore(View v, Stream stream);
    }

    /**
     * Stays null until setDelegate is called; until then a row tap only logs an error.
     */
    private Delegate delegate = null;

    public HotAdapter(FragmentActivity context, ArrayList<Stream> streams) {
        super(streams);
        this.context = context;
        this.streams = streams;

    }

    @Override
    protected int getNormalLayoutResId() {
        Log.get().i(TAG, "getNormalLayoutResId");

        return R.layout.hot_item;
    }

    @Override
    protected UltimateRecyclerviewViewHolder newViewHolder(View view) {
        Log.get().i(TAG, "newViewHolder");

        return new ViewHolder(view);
    }

    @Override
    public void withBindHolder(UltimateRecyclerviewViewHolder ultimateHolder, final Stream stream, final int position) {
        Log.get().i(TAG, "withBindHolder: " + stream + ", " + position + ", " + getItemCount());

        // Holders that are not this adapter's ViewHolder type are left untouched.
        if (ultimateHolder instanceof ViewHolder) {
            Log.get().i(TAG, "withBindViewHolder: " + position);

            ViewHolder holder = (ViewHolder) ultimateHolder;

            // The transparent drawable is shown while the picture loads or when it cannot be
            // loaded.
            UrlImageViewHelper.setUrlDrawable(holder.preview, stream.profilePicture, R.drawable.transparent);

            holder.tvName.setText(stream.name);
            holder.tvDescription.setText(stream.description);

            // An empty or null description sets the view to GONE, so it takes no space in the row.
            if (!TextUtils.isEmpty(stream.description)) {
                holder.tvDescription.setVisibility(View.VISIBLE);
            } else {
                holder.tvDescription.setVisibility(View.GONE);
            }

            // Counts of 1 or less take the singular word: 0 gives "0 viewer", 1 gives "1 viewer",
            // and 2 gives "2 viewers".
            if (stream.viewer <= 1) {
                holder.tvViewers.setText(stream.viewer + " viewer");
            } else {
                holder.tvViewers.setText(stream.viewer + " viewers");
            }

            // A stream already in the profile's favourites gets the btn_favourite icon and a tap
            // that broadcasts an unfollow. Any other stream gets btn_favourite_select and a tap
            // that broadcasts a follow. Each broadcast carries a fresh event id.
            if (Profile.getInstance(context.getApplication()).favourites.contains(stream)) {
                holder.icFavourite.setBackgroundResource(R.drawable.btn_favourite);
                holder.btnFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBroadcast.getInstance(context.getApplication()).delegate.onUnFollowStream(Global.getInstance(context.getApplication()).makeNewEventId(), stream);
                    }
                });
            } else {
                holder.icFavourite.setBackgroundResource(R.drawable.btn_favourite_select);
                holder.btnFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBroadcast.getInstance(context.getApplication()).delegate.onFollowStream(Global.getInstance(context.getApplication()).makeNewEventId(), stream);
                    }
                });
            }

            // The favourite button is hidden on every bind, whatever favourite state was set
            // above.
            holder.btnFavourite.setVisibility(View.GONE);

            holder.btnRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        // The position passed is the one captured when this row was last bound.
                        delegate.onClickRow(stream, position);
                    } else {
                        Log.get().e(TAG, "onClickButtonRow: delegate null");
                    }
                }
            });

        }
    }

    /**
     * Neither this method nor addAll notifies observers; HotFragment calls notifyDataSetChanged
     * after using them.
     */
    public void clear() {
        Log.get().i(TAG, "clear");

        streams.clear();
    }

    /**
     * Appends the new streams after the existing items, so an item loaded twice appears twice.
     */
    public void addAll(ArrayList<Stream> streams) {
        Log.get().i(TAG, "addAll: " + streams.size());

        this.streams.addAll(streams);
    }

    /**
     * Holds one row's views. The constructor fills the annotated fields through ButterKnife.
     */
    public static class ViewHolder extends UltimateRecyclerviewViewHolder {
        @Bind(R.id.hot_item_content)
        View btnRow;

        @Bind(R.id.hot_item_preview)
        ImageView preview;

        @Bind(R.id.hot_item_tv_name)
        TextView tvName;

        @Bind(R.id.hot_item_tv_description)
        TextView tvDescription;

        @Bind(R.id.hot_item_tv_viewers)
        TextView tvViewers;

        @Bind(R.id.hot_item_btn_favourite)
        View btnFavourite;

        @Bind(R.id.hot_item_ic_favourite)
        View icFavourite;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }
}

/*
 * Turns a list of Stream objects into rows of a swipeable recycler list, each row built from the
 * top_viewers_item layout. newViewHolder wraps each inflated row in a ViewHolder whose fields
 * ButterKnife fills. withBindHolder then copies one stream's picture, name, description, viewer
 * count and favourite state into that holder and wires its click listeners. clear and addAll
 * change only the list and notify nothing, so callers call notifyDataSetChanged afterwards, as
 * TopViewerFragment does. Row taps go to the Delegate set with setDelegate, while favourite taps
 * are sent as EventBroadcast events.
 */
package com.brarolia.livemap.top;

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

public class TopAdapter extends SwipeableUltimateViewAdapter<Stream> {
    private static final String TAG = TopAdapter.class.getSimpleName();

    private FragmentActivity context;
    /**
     * Public so the owning fragment can read the current list, for example to hand it with a row
     * position to HomeFragment.showPlayFragment. It is the very list given to the constructor, not
     * a copy.
     */
    public ArrayList<Stream> streams;
    /**
     * Stays null until setDelegate is called; until then a row tap only logs an error.
     */
    private Delegate delegate = null;

    public TopAdapter(FragmentActivity context, ArrayList<Stream> streams) {
        super(streams);
        this.context = context;
        this.streams = streams;
    }

    @Override
    protected int getNormalLayoutResId() {
        Log.get().i(TAG, "getNormalLayoutResId");
        return R.layout.top_viewers_item;
    }

    @Override
    protected UltimateRecyclerviewViewHolder newViewHolder(View view) {
        Log.get().i(TAG, "newViewHolder");
        return new ViewHolder(view);
    }

    @Override
    public void withBindHolder(UltimateRecyclerviewViewHolder ultimateHolder, final Stream stream, final int position) {
        Log.get().i(TAG, "withBindHolder: " + stream + ", " + position + ", " + getItemCount());
        // Holders of any other class are skipped, so only rows made by newViewHolder are filled.
        if (ultimateHolder instanceof TopAdapter.ViewHolder) {
            Log.get().i(TAG, "withBindViewHolder: " + position);

            TopAdapter.ViewHolder holder = (TopAdapter.ViewHolder) ultimateHolder;

            // R.drawable.transparent is the default image passed to UrlImageViewHelper for this
            // image view while the profile picture URL loads.
            UrlImageViewHelper.setUrlDrawable(holder.preview, stream.profilePicture, R.drawable.transparent);
            holder.tvName.setText(stream.name);
            holder.tvDescription.setText(stream.description);
            // An empty or null description hides the view with GONE, so it takes no space instead
            // of leaving a blank line.
            if (!TextUtils.isEmpty(stream.description)) {
                holder.tvDescription.setVisibility(View.VISIBLE);
            } else {
                holder.tvDescription.setVisibility(View.GONE);
            }

            // Counts of 0 and 1 take the singular: 0 gives "0 viewer" and 1 gives "1 viewer",
            // while 2 gives "2 viewers".
            if (stream.viewer <= 1) {
                holder.tvViewers.setText(stream.viewer + " viewer");
            } else {
                holder.tvViewers.setText(stream.viewer + " viewers");
            }

            // Favourite state is read from the Profile's favourites on every bind, so a
            // notifyDataSetChanged after a follow or unfollow redraws the icon. The same check
            // picks the listener: a favourite row sends onUnFollowStream and any other row sends
            // onFollowStream, each with a new event id.
            if (Profile.getInstance(context.getApplication()).favourites.contains(stream)) {
                holder.icFavourite.setBackgroundResource(R.drawable.btn_favourite);
                holder.btnFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBroadcast.getInstance(context.getApplication()).delegate.onUnFollowStream(Global.getInstance(context.getApplication()).makeNewEventId(), stream);
                    }
                });
            } else {
                holder.icFavourite.setBackgroundResource(R.drawable.btn_favourite_select);
                holder.btnFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBroadcast.getInstance(context.getApplication()).delegate.onFollowStream(Global.getInstance(context.getApplication()).makeNewEventId(), stream);
                    }
                });
            }
            // The favourite button is hidden on every bind, whatever the favourite state.
            holder.btnFavourite.setVisibility(View.GONE);

            // stream and position are captured at bind time, so a tap reports the values from this
            // holder's latest bind.
            holder.btnRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.onClickRow(stream, position);
                    } else {
                        Log.get().e(TAG, "onClickButtonRow: delegate null");
                    }
                }
            });
        }
    }

    /**
     * Empties the list without notifying the view.
     */
    public void clear() {
        Log.get().i(TAG, "clear");
        streams.clear();
    }

    /**
     * Appends in the given order with no duplicate check; like clear, it leaves notifying to the
     * caller.
     */
    public void addAll(ArrayList<Stream> streams) {
        Log.get().i(TAG, "addAll: " + streams.size());
        this.streams.addAll(streams);
    }

    public void setDelegate(Delegate listener) {
        delegate = listener;
    }

    /**
     * Callbacks to the owner; this adapter itself only calls onClickRow.
     */
    public interface Delegate {
        void onClickRow(Stream stream, int position);
        void onClickButtonMore(View btnMore, Stream stream);
    }

    /**
     * These package-private fields are filled by ButterKnife.bind in the constructor, so their ids
     * must match the ones the binder looks up.
     */
    public static class ViewHolder extends UltimateRecyclerviewViewHolder {
        @Bind(R.id.top_viewers_item_content)
        View btnRow;
        @Bind(R.id.top_viewers_item_preview)
        ImageView preview;
        @Bind(R.id.top_viewers_item_tv_name)
        TextView tvName;
        @Bind(R.id.top_viewers_item_tv_description)
        TextView tvDescription;
        @Bind(R.id.top_viewers_item_tv_viewers)
        TextView tvViewers;
        @Bind(R.id.top_viewers_item_btn_favourite)
        View btnFavourite;
        @Bind(R.id.top_viewers_item_ic_favourite)
        View icFavourite;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}

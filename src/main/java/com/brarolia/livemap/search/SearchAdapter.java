/*
 * Shows search results as rows of a swipeable recycler list and reports row taps through a
 * Delegate. The adapter keeps the same Stream list it was given, so clear and addAll change data
 * the caller also holds, and the caller must call notifyDataSetChanged afterwards. withBindHolder
 * fills each reused ViewHolder, whose fields Butter Knife binds from the search_item layout. It
 * hooks the row's buttons to the current stream: favourite taps go out as follow or unfollow
 * events through EventBroadcast, and row taps go to the delegate.
 */
package com.brarolia.livemap.search;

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

public class SearchAdapter extends SwipeableUltimateViewAdapter<Stream> {
    private static final String TAG = SearchAdapter.class.getSimpleName();
    private FragmentActivity context;
    private ArrayList<Stream> streams;

    private Delegate delegate = null;

    public SearchAdapter(FragmentActivity context, ArrayList<Stream> streams) {
        super(streams);
        this.context = context;
        // The caller's list itself is kept, not a copy, which is what lets clear and addAll work
        // on the shown data.
        this.streams = streams;
    }

    @Override
    protected int getNormalLayoutResId() {
        Log.get().i(TAG, "getNormalLayoutResId");
        // This layout must contain every id that ViewHolder binds, otherwise creating a row fails.
        return R.layout.search_item;
    }

    @Override
    protected UltimateRecyclerviewViewHolder newViewHolder(View view) {
        Log.get().i(TAG, "newViewHolder");
        return new ViewHolder(view);
    }

    @Override
    public void withBindHolder(UltimateRecyclerviewViewHolder holder, Stream stream, int position) {
        Log.get().i(TAG, "withBindHolder: " + stream + ", " + position + ", " + getItemCount());
        if (holder instanceof ViewHolder) {
            Log.get().i(TAG, "withBindViewHolder: " + position);
            ViewHolder vh = (ViewHolder) holder;
            UrlImageViewHelper.setUrlDrawable(vh.preview, stream.profilePicture, R.drawable.ic_launcher);
            vh.tvName.setText(stream.name);
            vh.tvDescription.setText(stream.description);
            // An empty or null description sets the line to GONE, so the row takes no space for
            // it.
            if (!TextUtils.isEmpty(stream.description)) {
                vh.tvDescription.setVisibility(View.VISIBLE);
            } else {
                vh.tvDescription.setVisibility(View.GONE);
            }
            // Appending an empty string turns the count into text. Passing the int alone would
            // pick the setText overload that expects a string resource id.
            vh.tvViewers.setText(stream.viewer + "");

            // Both the icon and the button action are chosen from membership in the profile's
            // favourites, so a followed stream offers unfollow and any other stream offers follow.
            // Listeners are set again on every bind because holders are reused across positions
            // and each listener captures this row's stream.
            if (Profile.getInstance(context.getApplication()).favourites.contains(stream)) {
                vh.icFavourite.setBackgroundResource(R.drawable.btn_favourite);
                vh.btnFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap takes a fresh event id. SearchFragment's receiver rebinds all
                        // rows on the matching follow or unfollow callback.
                        EventBroadcast.getInstance(context.getApplication()).delegate
                                .onUnFollowStream(Global.getInstance(context.getApplication()).makeNewEventId(), stream);
                    }
                });
            } else {
                vh.icFavourite.setBackgroundResource(R.drawable.btn_favourite_select);
                vh.btnFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBroadcast.getInstance(context.getApplication()).delegate
                                .onFollowStream(Global.getInstance(context.getApplication()).makeNewEventId(), stream);
                    }
                });
            }

            // The favourite button is hidden in every row, whichever state was chosen above.
            vh.btnFavourite.setVisibility(View.GONE);

            vh.btnRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delegate is read at tap time, so one set after binding still gets taps.
                    // With none set, the tap is only logged.
                    if (delegate != null) {
                        delegate.onClickRow(stream);
                    } else {
                        Log.get().e(TAG, "onClickButtonRow: delegate null");
                    }
                }
            });
        }
    }

    /**
     * Empties the shared list without notifying the view.
     */
    public void clear() {
        Log.get().i(TAG, "clear");
        streams.clear();
    }

    /**
     * Appends to the shared list rather than replacing it, and also does not notify.
     */
    public void addAll(ArrayList<Stream> streams) {
        Log.get().i(TAG, "addAll: " + streams.size());
        this.streams.addAll(streams);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public interface Delegate {
        void onClickRow(Stream item);

        void onClickButtonMore(Stream item);
    }

    /**
     * The fields stay package-private so the binder class in this package can assign them.
     */
    public static class ViewHolder extends UltimateRecyclerviewViewHolder {
        @Bind(R.id.search_item_content)
        View btnRow;

        @Bind(R.id.search_item_preview)
        ImageView preview;

        @Bind(R.id.search_item_tv_name)
        TextView tvName;

        @Bind(R.id.search_item_tv_description)
        TextView tvDescription;

        @Bind(R.id.search_item_tv_viewers)
        TextView tvViewers;

        @Bind(R.id.search_item_btn_favourite)
        View btnFavourite;

        @Bind(R.id.search_item_ic_favourite)
        View icFavourite;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

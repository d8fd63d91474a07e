/*
 * Supplies rows for a swipeable list of favourite streams; each row shows the stream's picture,
 * name, optional description and viewer count, and reports row taps to a delegate set by the
 * owner. The constructor's list is kept here and also handed to the superclass. add, remove, clear
 * and addAll change that list without any notify call, so the caller must refresh the view
 * afterwards. Favourite membership is read from the shared Profile at bind time, so a change to it
 * appears only after a rebind.
 */
package com.brarolia.livemap.favorite;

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

public class FavouriteAdapter extends SwipeableUltimateViewAdapter<Stream> {
    private static final String TAG = FavouriteAdapter.class.getSimpleName();

    /**
     * Public list that the mutation methods edit in place; add keeps it free of equal duplicates,
     * but addAll does not.
     */
    public ArrayList<Stream> streams;
    private FragmentActivity context;
    /**
     * Receives row taps; stays null until setDelegate, and while null taps are only logged.
     */
    private Delegate delegate = null;


    public FavouriteAdapter(FragmentActivity context, ArrayList<Stream> streams) {
        super(streams);
        this.context = context;
        this.streams = streams;
    }

    @Override
    protected int getNormalLayoutResId() {
        Log.get().i(TAG, "getNormalLayoutResId");
        return R.layout.favourite_item;
    }

    @Override
    protected UltimateRecyclerviewViewHolder newViewHolder(View view) {
        Log.get().i(TAG, "newViewHolder");
        return new ViewHolder(view);
    }

    /**
     * Fills one recycled holder from stream and replaces its click listeners on every bind, so a
     * reused holder does not keep the previous stream's handlers; holders of another type are left
     * untouched.
     */
    @Override
    public void withBindHolder(UltimateRecyclerviewViewHolder ultimateHolder, final Stream stream, final int position) {
        Log.get().i(TAG,"withBindHolder: "+ stream +", "+ position +", "+ getItemCount());
        if (ultimateHolder instanceof ViewHolder) {
            Log.get().i(TAG,"withBindViewHolder: "+ position);
            final ViewHolder holder = (ViewHolder) ultimateHolder;

            /*Update UI in here*/
            UrlImageViewHelper.setUrlDrawable(holder.preview,stream.profilePicture, R.drawable.ic_launcher);
            holder.tvName.setText(stream.name);
            
            holder.tvDescription.setText(stream.description);
            // A null or empty description hides the field with GONE so it takes no space in the
            // row.
            if (!TextUtils.isEmpty(stream.description)){
                holder.tvDescription.setVisibility(View.VISIBLE);
            } else {
                holder.tvDescription.setVisibility(View.GONE);
            }
            
            // Counts of 1 or less take the singular: 0 gives "0 viewer", 1 gives "1 viewer", 2
            // gives "2 viewers".
            if (stream.viewer <= 1){
                holder.tvViewers.setText(stream.viewer +" viewer");
            } else {
                holder.tvViewers.setText(stream.viewer +" viewers");
            }

            /*Follow stream*/
            if (Profile.getInstance(context.getApplication()).favourites.contains(stream)){
                // Membership uses the favourites collection's contains, so it depends on Stream
                // equality; the icon and the click action are chosen together from this one check.
                holder.icFavourite.setBackgroundResource(R.drawable.btn_favourite);
                holder.btnFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBroadcast.getInstance(context.getApplication()).delegate.onFollowStream(Global.getInstance(context.getApplication()).makeNewEventId(),stream);
                    }
                });
            } else {
                holder.icFavourite.setBackgroundResource(R.drawable.btn_favourite_select);
                holder.btnFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBroadcast.getInstance(context.getApplication()).delegate.onUnFollowStream(Global.getInstance(context.getApplication()).makeNewEventId(),stream);
                    }
                });
            }
            // The button is hidden after its listener is set, so the listener stays attached but
            // cannot be tapped while hidden.
            holder.btnFavourite.setVisibility(View.GONE);
            
            /*Click to view stream*/
            holder.btnRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time and is passed unchanged to the
                    // delegate.
                    if (delegate != null) {
                        delegate.onClickRow(stream, position);
                    } else {
                        Log.get().e(TAG,"onClickButtonRow: delegate null");
                    }
                }
            });
            
        }
    }

    public void clear() {
        Log.get().i(TAG, "clear");
        // Empties the list in place without notifying, so the view keeps showing old rows until
        // the caller refreshes it.
        streams.clear();
    }

    public void add(Stream stream) {
        // contains compares with equals, so an equal stream already present is skipped and only
        // logged.
        if (!streams.contains(stream)){
            streams.add(stream);
        } else {
            Log.get().i(TAG,"add: already contain stream: "+ stream);
        }
    }

    public void remove(Stream stream) {
        // Removes the first equal element only; an absent stream leaves the list unchanged.
        streams.remove(stream);
    }

    public void addAll(ArrayList<Stream> streams) {
        Log.get().i(TAG,"addAll: "+ streams.size());
        // Appends every element as given, without the duplicate check that add applies.
        this.streams.addAll(streams);
    }

    /* ============================ >> SETTING << ============================ */

    public void setDelegate(Delegate delegate){
        this.delegate = delegate;
    }

    /* =========================== >> INTERFACE << =========================== */

    public static interface Delegate{
        void onClickRow(Stream stream, int position);
        void onClickButtonMore(View v, Stream stream);
    }

    /* =========================== >> VIEW HOLDER << =========================== */

    public static class ViewHolder extends UltimateRecyclerviewViewHolder {

        @Bind(R.id.favourite_item_preview)
        ImageView preview;
        @Bind(R.id.favourite_item_tv_name)
        TextView tvName;
        @Bind(R.id.favourite_item_tv_description)
        TextView tvDescription;
        @Bind(R.id.favourite_item_tv_viewers)
        TextView tvViewers;
        @Bind(R.id.favourite_item_btn_favourite)
        View btnFavourite;
        @Bind(R.id.favourite_item_ic_favourite)
        View icFavourite;
        @Bind(R.id.favourite_item_content)
        View btnRow;
        
        /**
         * Binding in the constructor fills the view fields once per holder, before any bind call
         * reads them.
         */
        public ViewHolder(View itemView){
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

    }
}

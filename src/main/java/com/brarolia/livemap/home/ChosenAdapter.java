/*
 * Supplies rows for a swipeable list of chosen streams and fills in missing stream details on
 * demand. When a bound stream has no profile picture, withBindHolder asks the server for its
 * details. On success the stream is updated on the UI thread. If scrollState is idle the whole
 * list is refreshed; otherwise a row update is queued in needNotifyRow for notifyRow to run later.
 * Each holder remembers the video id it shows, so a rebind drops its stale queued update and a
 * queued update skips a holder that now shows another stream. A registered event receiver
 * refreshes the list on follow and unfollow.
 */
package com.brarolia.livemap.home;

import android.app.Application;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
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
import com.brarolia.livemap.GoogleMapService;
import com.brarolia.livemap.data.Profile;
import com.brarolia.livemap.data.Server;
import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.utils.EventBroadcast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class ChosenAdapter extends SwipeableUltimateViewAdapter<Stream>{
    private static final String TAG = ChosenAdapter.class.getSimpleName();

    /*Scroll state, idle at first*/
    public int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Pending row updates keyed by video id; a later result for the same id replaces the earlier
     * runnable, and notifyRow empties the map. scrollState above is only read here, when a fetch
     * returns, to choose between a full refresh while idle and a queued update, so the owner must
     * keep it current.
     */
    public HashMap<String, Runnable> needNotifyRow = new HashMap<>();
    public boolean needNotify = false;

    private FragmentActivity context;
    private ArrayList<Stream> streams;
    private Delegate delegate = null;


    /**
     * The same list reference is kept here and given to the superclass; add, clear, addAll and
     * sortByViewer change it in place without notifying.
     */
    public ChosenAdapter(FragmentActivity context, ArrayList<Stream> streams) {
        super(streams);
        this.context = context;
        this.streams = streams;
    }

    public void add(Stream stream) {
        // Appends unconditionally, even a stream equal to one already present, and does not
        // notify.
        streams.add(stream);
    }

    public void sortByViewer() {
        Log.get().i(TAG, "sortByViewer");
        // Sorts in place by viewers, highest first. For lhs 5 and rhs 12, compare returns 7, so
        // the 12-viewer stream comes before the 5-viewer one. Equal counts return 0 and keep their
        // order, since Collections.sort is stable.
        Collections.sort(streams, new Comparator<Stream>() {
            @Override
            public int compare(Stream lhs, Stream rhs) {
                return rhs.viewer - lhs.viewer;
            }
        });
    }

    @Override
    protected int getNormalLayoutResId() {
        Log.get().i(TAG, "getNormalLayoutResId");
        return R.layout.home_chosen_item;
    }

    @Override
    protected UltimateRecyclerviewViewHolder newViewHolder(View view) {
        Log.get().i(TAG, "newViewHolder");
        return new ViewHolder(view);
    }

    /**
     * Fills one recycled holder and replaces all its click listeners. It then updates the holder's
     * pending-update bookkeeping and may start a detail fetch. Holders of another type are
     * ignored.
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
            if (!TextUtils.isEmpty(stream.description)){
                holder.tvDescription.setVisibility(View.VISIBLE);
            } else {
                holder.tvDescription.setVisibility(View.GONE);
            }

            if (stream.viewer <= 1){
                holder.tvViewers.setText(stream.viewer +" viewer");
            } else {
                holder.tvViewers.setText(stream.viewer +" viewers");
            }

            // The favourite icon and the follow or unfollow action are chosen together from one
            // contains check on the shared Profile favourites.
            if (Profile.getInstance(context.getApplication()).favourites.contains(stream)){
                holder.icFavourite.setBackgroundResource(R.drawable.btn_favourite);
                holder.btnFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBroadcast.getInstance(context.getApplication()).delegate.onUnFollowStream(Global.getInstance(context.getApplication()).makeNewEventId(),stream);
                    }
                });
            } else {
                holder.icFavourite.setBackgroundResource(R.drawable.btn_favourite_select);
                holder.btnFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBroadcast.getInstance(context.getApplication()).delegate.onFollowStream(Global.getInstance(context.getApplication()).makeNewEventId(),stream);
                    }
                });
            }
            // The button is hidden after its listener is attached, so the listener cannot fire
            // while it stays hidden.
            holder.btnFavourite.setVisibility(View.GONE);
            
            /*Click to view stream*/
            holder.btnRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.onClickRow(stream, position);
                    } else {
                        Log.get().e(TAG,"onClickButtonRow: delegate null");
                    }
                }
            });

            /*Detect notify row*/
                /*Remove previous row*/
            if (needNotifyRow.remove(holder.videoId) != null) {
                Log.get().i(TAG,"withBindViewHolder: remove row: "+ stream.videoID);
            } else {
                Log.get().i(TAG,"withBindViewholder: don't remove any row");
            }
                /*Catch row*/
            holder.videoId = stream.videoID;

            // A null or empty profile picture marks a stream whose details are not loaded, so a
            // fetch starts; every bind of such a stream starts another fetch until the picture is
            // filled in.
            if (TextUtils.isEmpty(stream.profilePicture)){
                Log.get().i(TAG,"onBindViewHolder: stream unknown");
                Server.GetStreamDetailDelegate delegate = new Server.GetStreamDetailDelegate() {
                    // A failed fetch is only logged; the row stays as bound and a later bind of
                    // the same stream tries again.
                    @Override
                    public void onError() {
                        Log.get().i(TAG, "getStreamDetail: onError");
                    }

                    @Override
                    public void onSuccess(final Stream detailStream) {
                        // The stream change, the refresh and the queue update are posted to the UI
                        // thread, the thread that binds rows, whatever thread this callback
                        // arrives on; the update is applied to the same Stream object passed to
                        // this bind.
                        Log.get().i(TAG, "getStreamDetail: onSuccess: " + stream);
                        /*Update stream*/
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                /*Update info*/
                                stream.update(detailStream);
                                // While idle, a full refresh rebinds every row with the new data;
                                // while scrolling, only this row's update is queued.
                                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                                    notifyDataSetChanged();
                                } else {
                                    final Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // By the time the runnable runs, the holder may show
                                            // another stream; comparing ids skips that case, e.g.
                                            // a holder now on B with an update for A only logs.
                                            if (holder.videoId.equals(stream.videoID)){
                                                UrlImageViewHelper.setUrlDrawable(holder.preview,stream.profilePicture, R.drawable.ic_launcher);
                                                holder.tvDescription.setText(stream.description);
                                                if (!TextUtils.isEmpty(stream.description)){
                                                    holder.tvDescription.setVisibility(View.VISIBLE);
                                                } else {
                                                    holder.tvDescription.setVisibility(View.GONE);
                                                }
                                            } else {
                                                Log.get().e(TAG,"withBindHolder: notify row: other row: "+ holder.videoId +", "+ stream.videoID);
                                            }
                                        }
                                    };
                                    // Keyed by video id, so two results for the same video before
                                    // notifyRow leave only the later runnable.
                                    needNotifyRow.put(stream.videoID, runnable);
                                }
                            }
                        });
                    }
                };
                Server.getStreamDetail(stream, delegate);
            } else {
                Log.get().i(TAG,"onBindViewHolder: stream already known");
            }
        }
    }

    /**
     * Runs every queued row update once, then empties the queue; with nothing queued it only logs.
     * It must run on the UI thread, since the runnables set view content directly.
     */
    public void notifyRow(){
        Log.get().i(TAG,"notifyRow");
        Iterator<Runnable> iterator = needNotifyRow.values().iterator();
        while (iterator.hasNext()) {
            Runnable runnable = iterator.next();
            runnable.run();
        }
        // The map is cleared after the loop rather than entry by entry, so the iteration never
        // sees it change.
        needNotifyRow.clear();
    }

    public void clear() {
        Log.get().i(TAG, "clear");
        // Empties the list in place without notifying and leaves needNotifyRow as it is.
        streams.clear();
    }

    public void addAll(ArrayList<Stream> streams) {
        Log.get().i(TAG,"addAll: "+ streams.size());
        // Appends without a duplicate check or notify.
        this.streams.addAll(streams);
    }

    /* ================================= >> SETTING << ================================= */
    
    public void setDelegate(Delegate delegate){
        this.delegate = delegate;
    }

    /* ================================= >> RECEIVER << ================================= */
    private EventBroadcast.Receiver receiver = new EventBroadcast.Receiver() {
        @Override
        public void onGetAllStreams(int localEventId, ArrayList<Stream> streams) {

        }

        @Override
        public void onGetVideoStream(int localEventId, Stream stream, String playlist) {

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
            notifyDataSetChanged();
        }

        @Override
        public void onUnFollowStream(int localEventId, Stream stream) {
            notifyDataSetChanged();
        }

        @Override
        public void onBlockStream(int localEventId, Stream stream) {

        }

        @Override
        public void onReceiveGPSService(int localEventId, GoogleMapService service) {

        }

        @Override
        public void onLocationChange(int localEventId, Location location) {

        }

        @Override
        public void onSettingMapType(int localEventId, int mapType) {

        }

        @Override
        public void onLoginHelperFacebookFail(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperFacebookSuccess(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperLoggingFacebook(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperGettingRemoteConfig(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperGetRemoteConfigSuccess(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperGetRemoteConfigFail(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperGettingGcm(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperGetGcmSuccess(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperConnectingServer(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperConnectServerSuccess(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperLoggingIn(int localEventId, int loggingCount) {

        }

        @Override
        public void onLogin(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoggingOutServer(int localEventId, int logoutCount) {

        }

        @Override
        public void onLogOutServerSuccess(int localEventId, int logoutCount) {

        }

        @Override
        public void onLogOut(int localEventId) {

        }

        @Override
        public void onNetworkConnectChange(boolean isConnected) {

        }
    };

    /**
     * The receiver acts only on follow and unfollow events, refreshing every row so the favourite
     * icons re-read Profile membership; all its other callbacks are empty. Pair this with
     * unRegisterReceiver on the same application.
     */
    public void registerReceiver(Application application){
        EventBroadcast.getInstance(application).register(receiver);
    }

    public void unRegisterReceiver(Application application){
        EventBroadcast.getInstance(application).unregister(receiver);
    }

    /* =========================== >> INTERFACE << =========================== */

    public static interface Delegate {
        void onClickRow(Stream stream, int position);

        void onClickButtonMore(View v, Stream stream);
    }

    /* =========================== >> VIEW HOLDER << =========================== */

    public static class ViewHolder extends UltimateRecyclerviewViewHolder {

        @Bind(R.id.home_chosen_item_preview)
        ImageView preview;
        @Bind(R.id.home_chosen_item_tv_name)
        TextView tvName;
        @Bind(R.id.home_chosen_item_tv_description)
        TextView tvDescription;
        @Bind(R.id.home_chosen_item_tv_viewers)
        TextView tvViewers;
        @Bind(R.id.home_chosen_item_btn_favourite)
        View btnFavourite;
        @Bind(R.id.home_chosen_item_ic_favourite)
        View icFavourite;
        @Bind(R.id.home_chosen_item_content)
        View btnRow;
        
        /**
         * "-1" is the id before the first bind, so the first removal in withBindHolder looks up
         * that key and normally finds nothing.
         */
        public String videoId = "-1";

        /**
         * Binding in the constructor fills the view fields once per holder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

    }
}

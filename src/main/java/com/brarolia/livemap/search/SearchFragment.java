/*
 * Runs a live stream search screen. Each edit of the search field starts a background task that
 * waits a fixed delay, then asks the server for matching streams and shows them in a recycler
 * list, with an empty view and a progress indicator. A shared request counter, count, ties the
 * pieces together. Each new search or cleared text raises it, and a task or server reply acts only
 * while its own number still matches, so only the latest query reaches the list. The view is built
 * once per fragment instance, and the event receiver registered then is removed in onDestroy.
 */
package com.brarolia.livemap.search;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.layoutmanagers.ScrollSmoothLineaerLayoutManager;
import com.synerex.manager.Constants;
import com.synerex.manager.FocusManager;
import com.synerex.manager.log.Log;
import com.synerex.sovi.R;
import com.brarolia.livemap.AppFragment;
import com.brarolia.livemap.GoogleMapService;
import com.brarolia.livemap.data.Server;
import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.home.HomeFragment;
import com.brarolia.livemap.utils.EventBroadcast;

import java.util.ArrayList;

public class SearchFragment extends AppFragment {
    private static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * These values select how onSearchStream treats the results: FIRST replaces the list, and MORE
     * leaves it as it is.
     */
    private static final int SEARCH_TYPE_FIRST = 0;
    private static final int SEARCH_TYPE_MORE = 1;

    @Bind(R.id.search_fragment_edt_search)
    EditText edtSearch;

    @Bind(R.id.search_fragment_search_progress)
    View searchProgress;

    @Bind(R.id.search_fragment_recycler_view)
    UltimateRecyclerView recyclerView;

    @Bind(R.id.search_fragment_empty)
    View empty;

    /**
     * Created in initRecyclerView. The receiver, the text watcher and server replies all use it
     * from then on.
     */
    SearchAdapter adapter;

    /**
     * The root view is kept for the fragment's whole life, so onCreateView inflates and binds only
     * once, even if the view is requested again.
     */
    View v;

    /**
     * Only follow and unfollow matter here. Both rebind every row, so each favourite icon and
     * action reflects the profile's current favourites.
     */
    private EventBroadcast.Receiver receiver = new EventBroadcast.Receiver() {
        @Override
        public void onNetworkConnectChange(boolean isConnected) {

        }

        @Override
        public void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, long start, int count) {

        }

        @Override
        public void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, int start, int count, double lat, double lng, float delta) {

        }

        @Override
        public void onGetHot(int localEventId, final ArrayList<Stream> streams, final int type) {

        }

        @Override
        public void onReceiveGPSService(int localEventId, GoogleMapService service) {

        }

        @Override
        public void onFollowStream(int localEventId, Stream stream) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onUnFollowStream(int localEventId, Stream stream) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onBlockStream(int localEventId, Stream stream) {

        }

        @Override
        public void onGetAllStreams(int localEventId, final ArrayList<Stream> streams) {

        }

        @Override
        public void onGetVideoStream(int localEventId, Stream stream, String playlist) {

        }

        @Override
        public void onLocationChange(int localEventId, Location location) {

        }

        @Override
        public void onSettingMapType(int localEventId, int mapType) {

        }

        public void onLoginHelperFacebookFail(int localEventId, int loggingCount) {

        }

        public void onLoginHelperFacebookSuccess(int localEventId, int loggingCount) {

        }

        public void onLoginHelperLoggingFacebook(int localEventId, int loggingCount) {

        }

        public void onLoginHelperGettingRemoteConfig(int localEventId, int loggingCount) {

        }

        public void onLoginHelperGetRemoteConfigSuccess(int localEventId, int loggingCount) {

        }

        public void onLoginHelperGetRemoteConfigFail(int localEventId, int loggingCount) {

        }

        public void onLoginHelperGettingGcm(int localEventId, int loggingCount) {

        }

        public void onLoginHelperGetGcmSuccess(int localEventId, int loggingCount) {

        }

        public void onLoginHelperConnectingServer(int localEventId, int loggingCount) {

        }

        public void onLoginHelperConnectServerSuccess(int localEventId, int loggingCount) {

        }

        public void onLoginHelperLoggingIn(int localEventId, int loggingCount) {

        }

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
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates, binds and registers. Later calls return the kept view, so the
        // receiver and the focus entry are added once, matching the single removal in onDestroy.
        if (v == null) {
            Log.get().i(TAG, "onCreateView: null");
            v = inflater.inflate(R.layout.search_fragment, container, false);
            ButterKnife.bind(this, v);
            EventBroadcast.getInstance(application).register(receiver);
            FocusManager.getInstance(activity).addToFocusList(this);
            // Setting a click listener makes the root clickable, so taps on its empty areas stop
            // at it instead of reaching views behind the fragment.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            initSearch();
            initRecyclerView();
        } else {
            Log.get().i(TAG, "onCreateView: not null");
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.get().i(TAG, "onDestroy");
        // Unregistering happens in onDestroy rather than onDestroyView because the kept root view
        // lives as long as the fragment.
        EventBroadcast.getInstance(application).unregister(receiver);
        FocusManager.getInstance(activity).removeFromFocusList(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void initSearch() {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text starts a fresh FIRST search. Empty text clears the results at
                // once without a server call, and makes every pending search stale.
                String searchHint = s.toString();
                if (!TextUtils.isEmpty(s)) {
                    getSearchHint(searchHint, new ArrayList<Integer>(), SEARCH_TYPE_FIRST);
                } else {
                    Log.get().e(TAG, "Text null, not search, return 0 friend immediately");
                    count++;

                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        // The progress must be hidden here: a task stopped by the count bump never
                        // hides the indicator it showed.
                        searchProgress.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Number of the latest search request, also bumped when the text is cleared. Each task keeps
     * its own number and compares it to this one, from its own thread, to tell whether a newer
     * search has replaced it.
     */
    volatile int count = 0;

    private void getSearchHint(final String keyword, final ArrayList<Integer> exceptIds, final int type) {
        android.util.Log.i(TAG, "getSearchHint: " + type);

        if (TextUtils.isEmpty(keyword)) {
            android.util.Log.e(TAG, "getSearchHint: keyword null");
        } else {
            // The count is raised, then copied, so this task's number is the newest until another
            // search or a cleared text raises it again. Example: typing "a" then "ab" quickly
            // gives tasks 1 and 2. When task 1 wakes from its delay, count is 2, so it sends
            // nothing and only task 2 reaches the server.
            count++;
            final int requestCount = count;

            AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    // This first check skips a task that was already replaced before it started
                    // running.
                    if (requestCount == count) {
                        // The progress is shown only while the fragment still has a view.
                        if (getView() != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchProgress.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        try {
                            // The delay debounces typing: any keystroke during it raises count and
                            // cancels this request at the next check. An interrupt only ends the
                            // wait early, and the check still runs.
                            Thread.sleep(Constants.DELAY_BEFORE_REQUEST);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (requestCount == count) {
                            // Replies are posted to the main looper, so views are touched only on
                            // the UI thread, whichever thread calls the delegate.
                            Server.SearchStreamDelegate searchStreamDelegate = new Server.SearchStreamDelegate() {
                                @Override
                                public void onError() {
                                    // This path does not consult count: any failed request shows
                                    // the toast and hides the progress.
                                    Handler mainHandler = new Handler(Looper.getMainLooper());

                                    final Runnable myRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(application, "Error", Toast.LENGTH_SHORT).show();
                                            searchProgress.setVisibility(View.GONE);
                                        }
                                    };

                                    mainHandler.post(myRunnable);
                                }

                                @Override
                                public void onSearchStream(final ArrayList<Stream> streams) {
                                    Log.get().i(TAG, "onSearchStream: " + streams.size());

                                    // The count is checked again when the reply arrives. A slow
                                    // answer for an older keyword, or one that arrives after the
                                    // view is gone, is dropped so it cannot overwrite newer
                                    // results.
                                    if (getView() != null && requestCount == count) {
                                        Handler mainHandler = new Handler(Looper.getMainLooper());

                                        final Runnable myRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                searchProgress.setVisibility(View.GONE);

                                                switch (type) {
                                                    case SEARCH_TYPE_FIRST:
                                                        // Clearing and then adding keeps the adapter's list
                                                        // object, which initRecyclerView's results and the
                                                        // row-tap handler share.
                                                        adapter.clear();
                                                        adapter.addAll(streams);
                                                        break;
                                                    case SEARCH_TYPE_MORE:
                                                        break;
                                                    default:
                                                        Log.get().e(TAG, "getSearchHint: unknown type");
                                                }

                                                // This call also fires the observer in
                                                // initRecyclerView, which updates the empty view.
                                                adapter.notifyDataSetChanged();
                                            }
                                        };

                                        mainHandler.post(myRunnable);
                                    }
                                }
                            };

                            Server.searchStream(keyword, searchStreamDelegate);
                        } else {
                            Log.get().e(TAG, "getSearchHint: you are searching");
                        }
                    } else {
                        Log.get().i(TAG, "doInBackground: not correct request count");
                    }

                    return true;
                }
            };

            // From Honeycomb on, plain execute() runs AsyncTasks one at a time, so each new search
            // would wait behind the sleeping one. The thread pool lets tasks run side by side, and
            // the count checks decide which one proceeds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    private void initRecyclerView() {
        ScrollSmoothLineaerLayoutManager mLayoutManager = new ScrollSmoothLineaerLayoutManager(
                activity, LinearLayoutManager.VERTICAL, false, 500);
        recyclerView.setLayoutManager(mLayoutManager);

        // This list is the adapter's own data, because the adapter keeps the reference. clear and
        // addAll change it in place, so indexOf below finds the tapped stream in what is shown.
        final ArrayList<Stream> results = new ArrayList<Stream>();
        adapter = new SearchAdapter(activity, results);

        adapter.setDelegate(new SearchAdapter.Delegate() {
            @Override
            public void onClickRow(Stream item) {
                Fragment parentFragment = getParentFragment();
                // Playback opens only inside a HomeFragment parent, with the whole result list and
                // the tapped position; any other parent ignores the tap. indexOf matches by equals
                // and gives -1 if the stream is not in the list.
                if (parentFragment instanceof HomeFragment) {
                    ((HomeFragment) parentFragment).showPlayFragment(results, results.indexOf(item));
                }
            }

            @Override
            public void onClickButtonMore(Stream item) {

            }
        });

        recyclerView.setAdapter(adapter);

        // onChanged fires on notifyDataSetChanged, which every update in this fragment uses, so
        // the empty view follows the item count: zero shows it, and anything else hides it.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                if (adapter.getItemCount() == 0) {
                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                }
            }
        });
    }
}

/*
 * Plays a list of live streams, handed over as a JSON extra, one at a time in a VideoView whose
 * media controller's next and previous buttons wrap around the list. Choosing a stream either
 * plays its cached URL at once or asks Server for a playlist; the answer comes back through
 * EventBroadcast to the receiver, which stores the first http token as the URL on each matching
 * Stream and plays it only if that stream is still current. The same receiver mirrors login
 * progress into tvLoginState and toggles the login and logout buttons, and a finished login that
 * this screen started opens the stream on Facebook. A header fades in and out with the controller,
 * tracked by a four-value animation state. onCreate binds the views before any listener or
 * getVideoStream touches them, and onDestroy unregisters the receiver and stops playback.
 */
package com.brarolia.livemap.play;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.AccessToken;
import com.synerex.manager.ActivityManager;
import com.synerex.manager.AppActivity;
import com.synerex.manager.FocusManager;
import com.synerex.manager.Global;
import com.synerex.manager.RemoteConfig;
import com.synerex.manager.Utils;
import com.synerex.manager.log.Log;
import com.synerex.manager.login.ExtraLoginData;
import com.synerex.manager.login.Friend;
import com.synerex.manager.login.LoginHelper;
import com.synerex.manager.login.facebook.ExtraLoginFacebookData;
import com.synerex.manager.login.facebook.Facebook;
import com.synerex.manager.widget.CustomDialogFragment;
import com.synerex.sovi.R;
import com.brarolia.livemap.GoogleMapService;
import com.brarolia.livemap.MainActivity;
import com.brarolia.livemap.data.Profile;
import com.brarolia.livemap.data.Server;
import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.utils.EventBroadcast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayActivity extends AppActivity {
    private static final String TAG = PlayActivity.class.getSimpleName();
    /**
     * Static, so it is shared by all PlayActivity instances and survives between screens; dismiss
     * increments it each time it finds a MainActivity. When its value before the increment is a
     * multiple of interestial_interval, that MainActivity is flagged to show ads; with interval 3,
     * the dismissals at counts 3, 6 and 9 set the flag.
     */
    public static int adCount = 1;

    @Bind(R.id.play_activity_btn_full_screen)
    View btnFullScreen;

    @Bind(R.id.play_activity_ic_full_screen)
    View icFullScreen;

    @Bind(R.id.play_activity_tv_viewer)
    TextView tvViewer;

    @Bind(R.id.play_activity_tv_name)
    TextView tvName;

    @Bind(R.id.play_activity_tv_video_id)
    TextView tvVideoId;

    @Bind(R.id.play_activity_btn_back)
    View btnBack;

    @Bind(R.id.play_activity_video_view_content)
    View videoViewContent;

    @Bind(R.id.play_activity_video_view)
    VideoView videoView;

    @Bind(R.id.play_activity_progress_loading)
    View progressLoading;

    @Bind(R.id.play_activity_end)
    View end;

    /**
     * Filled once in onCreate from the "StreamList" extra; its order defines next/prev navigation,
     * and entries gain a streamUrl later in onGetVideoStream.
     */
    public final ArrayList<Stream> streamList = new ArrayList<>();
    /**
     * Index of the playing stream in streamList; -1 until onCreate reads "Position" (default 0).
     * Any value outside the list makes getCurrentStream return null.
     */
    public int position = -1;

    /**
     * Returns null and logs instead of throwing when position is out of range, which includes an
     * empty streamList; every caller in this class checks the result for null.
     */
    public Stream getCurrentStream() {
        Stream result = null;

        if (position >= 0 && position < streamList.size()) {
            result = streamList.get(position);
        } else {
            Log.get().e(TAG, "getCurrentStream null");
        }

        return result;
    }

    /**
     * Wraps at the end: with 3 streams at position 2, next becomes 3 and is reset to 0. With a
     * single stream the next index equals the current one, so changeStream logs "not change" and
     * nothing reloads.
     */
    public void nextStream() {
        Log.get().i(TAG, "nextStream");

        int nextPosition = position + 1;
        if (nextPosition >= streamList.size()) {
            nextPosition = 0;
        }

        changeStream(nextPosition);
    }

    /**
     * Wraps at the start: with 3 streams at position 0, -1 becomes 2. On an empty list the result
     * is -1, which changeStream rejects as an unknown position.
     */
    public void prevStream() {
        Log.get().i(TAG, "prevStream");

        int prevPosition = position - 1;
        if (prevPosition < 0) {
            prevPosition = streamList.size() - 1;
        }

        changeStream(prevPosition);
    }

    /**
     * The parameter shadows the field, so this.position is the current index. Only an in-range
     * index different from the current one is stored and loaded through getVideoStream, so
     * reselecting the playing stream never restarts it.
     */
    public void changeStream(int position) {
        Log.get().i(TAG, "changeStream: " + position);

        if (this.position != position) {
            if (position >= 0 && position < streamList.size()) {
                this.position = position;
                getVideoStream();
            } else {
                Log.get().e(TAG, "changeStream: unknown position");
            }
        } else {
            Log.get().e(TAG, "changeStream: not change");
        }
    }

    /**
     * Reads the stream list and start index from the intent, binds the views, registers for
     * broadcasts, sets the layout for the current orientation, wires the player, controller and
     * buttons, then loads the first stream.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.play_activity);

        // isError is set only when the intent or its extras are missing; an absent or malformed
        // StreamList just leaves the list short or empty.
        boolean isError = false;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String strStreamList = bundle.getString("StreamList");
                if (!TextUtils.isEmpty(strStreamList)) {
                    try {
                        JSONArray jsStreamList = new JSONArray(strStreamList);
                        // A JSONException at entry k ends the loop, but entries 0 to k-1 have
                        // already been added and stay in the list.
                        for (int idx = 0; idx < jsStreamList.length(); idx += 1) {
                            JSONObject jsStream = jsStreamList.getJSONObject(idx);
                            streamList.add(Stream.createFromJSON(jsStream));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    android.util.Log.e(TAG, "onCreate bundle: chatFragmentData null");
                }

                // Read even when the list is empty or the extra is absent; the default 0 is then
                // out of range and getCurrentStream returns null.
                position = bundle.getInt("Position", 0);
            } else {
                android.util.Log.e(TAG, "onCreate: bundle null");
                isError = true;
            }
        } else {
            android.util.Log.e(TAG, "onCreate: intent null");
            isError = true;
        }

        // finish() only schedules the activity to close, so the setup below still runs after this
        // branch.
        if (isError) {
            Log.get().e(TAG, "onCreate: error");
            Toast.makeText(this.application, "Error", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Must follow setContentView and precede every use of a bound field below, or those fields
        // are still null.
        ButterKnife.bind(this);

        // Paired with unregister in onDestroy; this receiver delivers both fetched stream
        // playlists and login progress to this screen.
        EventBroadcast.getInstance(application).register(receiver);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Mirrors onConfigurationChanged for the starting orientation: in landscape the video
        // container fills its parent and the window goes full screen, in portrait it gets the
        // fixed height R.dimen.video_view and leaves full screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.get().i(TAG, "onConfigurationChange: landscape");
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoViewContent.setLayoutParams(lp);
            icFullScreen.setBackgroundResource(R.drawable.btn_rotate);
            Utils.setFullScreen(this, true);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.get().i(TAG, "onConfigurationChange: portrait");
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.video_view));
            videoViewContent.setLayoutParams(lp);
            icFullScreen.setBackgroundResource(R.drawable.btn_rotate);
            Utils.setFullScreen(this, false);
        }

        // Playback reached the end: hide the loading spinner and show the end view in its place.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.get().i(TAG, "videoView: onCompletion: " + mp);

                progressLoading.setVisibility(View.GONE);
                end.setVisibility(View.VISIBLE);
            }
        });
        // Reports the failing stream to the server, hides both overlays and shows the error
        // dialog. Returning true tells VideoView the error is handled, so it does not show its own
        // error message.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Stream currentStream = getCurrentStream();
                if (currentStream != null) {
                    Log.get().i(TAG, "videoView: onError: " + mp + ", " + what + ", " + extra + ", " + currentStream);

                    reportStream(currentStream);
                }

                progressLoading.setVisibility(View.GONE);
                end.setVisibility(View.GONE);
                showErrorDialog();
                return true;
            }
        });

        // VideoView.setOnInfoListener exists only from API 17 (JELLY_BEAN_MR1), hence the version
        // check; returning false leaves the info unhandled, so this listener only logs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Log.get().i(TAG, "videoView: onInfo: " + mp + ", " + what + ", " + extra);
                    return false;
                }
            });
        }

        // Subclassed so that every hide and show of the controller also fades the header out or
        // in, keeping the header's visibility in step with the controller's; show also re-enables
        // the controller each time.
        mediaController = new MediaController(this) {
            @Override
            public void hide() {
                super.hide();

                Log.get().i(TAG, "mediaController: hide");
                animateHide();
            }

            @Override
            public void show(int timeout) {
                super.show(timeout);

                Log.get().i(TAG, "mediaController: show: " + timeout);
                animateShow();
                mediaController.setEnabled(true);
            }
        };
        videoView.setMediaController(mediaController);
        mediaController.show();
        // MediaController takes the next listener first and the previous listener second, so the
        // order of these two anonymous listeners matters.
        mediaController.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.get().i(TAG, "onClick: next");
                nextStream();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.get().i(TAG, "onClick: prev");
                prevStream();
            }
        });

        // The Facebook buttons are prepared first, then the current stream is loaded, then the
        // rotate icon is set for the current orientation.
        initViewOnFacebook();
        getVideoStream();
        refreshBtnFullScreen();

        // Locks the screen to the orientation opposite to the current one; the layout for the new
        // orientation is applied by onConfigurationChanged or, if the activity is recreated, by
        // onCreate.
        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT: {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    }
                    case Configuration.ORIENTATION_LANDSCAPE: {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    }
                    default: {
                        Log.get().e(TAG, "refreshBtnFullScreen: unknown orientation");
                        break;
                    }
                }
            }
        });

        initHeaderAnimation();
    }

    /**
     * Offers the back press to focusList delegates from the last one added to the first, stopping
     * at the first that returns true. If the list is non-empty and every delegate declines,
     * nothing further happens; only an empty list dismisses the screen.
     */
    @Override
    public void onBackPressed() {
        Log.get().i(TAG, "onBackPressed");

        if (FocusManager.getInstance(this).focusList.size() > 0) {
            for (int i = FocusManager.getInstance(this).focusList.size() - 1; i >= 0; i--) {
                FocusManager.FragmentInterface delegate = FocusManager.getInstance(this).focusList.get(i);
                boolean consumeEvent = delegate.onBackPressed();
                if (consumeEvent) {
                    return;
                } else {
                    Log.get().i(TAG, "Continue event onBackPressed");
                }
            }
        } else {
            Log.get().i(TAG, "onBackPressed: user exit");
            dismiss();
        }
    }

    /**
     * Starts the video whenever it is not already playing, such as after returning from another
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.get().i(TAG, "onResume: " + Profile.getInstance(application).loginState);

        if (!videoView.isPlaying()) {
            Log.get().i(TAG, "onResume: videoView: not playing: start");
            videoView.start();
        } else {
            Log.get().i(TAG, "onResume: videoView: playing");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.get().i(TAG, "onPause");
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.get().i(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.get().i(TAG, "onStop");
    }

    /**
     * Forwards activity results to the Facebook callback manager so that a Facebook SDK flow
     * started from this screen receives its result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Facebook.getInstance(application).getCallBackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both orientations set the same rotate drawable; only an undefined orientation is logged as
     * an error.
     */
    private void refreshBtnFullScreen() {
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                icFullScreen.setBackgroundResource(R.drawable.btn_rotate);
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                icFullScreen.setBackgroundResource(R.drawable.btn_rotate);
                break;
            }
            default: {
                Log.get().e(TAG, "refreshBtnFullScreen: unknown orientation");
                break;
            }
        }
    }

    /**
     * Walks ActivityManager's list, and for the first MainActivity found may flag ads and
     * increments adCount before finishing. Example: adCount 4 with interval 2 gives 4 % 2 == 0, so
     * needShowAds is set and adCount becomes 5. If no MainActivity is open, adCount stays as it
     * was.
     */
    private void dismiss() {
        Log.get().i(TAG, "dismiss");

        for (int i = 0; i < ActivityManager.getInstance(application).activities.size(); i++) {
            AppActivity activity = ActivityManager.getInstance(application).activities.get(i);
            if (activity instanceof MainActivity) {
                if (adCount % RemoteConfig.getInstance(application).interestial_interval == 0) {
                    ((MainActivity) activity).needShowAds = true;
                }
                adCount++;
                break;
            }
        }

        finish();
    }

    /**
     * Applies the same layout rules as onCreate when the orientation changes while the activity
     * stays alive.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.get().i(TAG, "onConfigurationChange: " + newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.get().i(TAG, "onConfigurationChange: landscape");
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoViewContent.setLayoutParams(lp);
            icFullScreen.setBackgroundResource(R.drawable.btn_rotate);
            Utils.setFullScreen(this, true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.get().i(TAG, "onConfigurationChange: portrait");
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.video_view));
            videoViewContent.setLayoutParams(lp);
            icFullScreen.setBackgroundResource(R.drawable.btn_rotate);
            Utils.setFullScreen(this, false);
        }
    }

    /**
     * Unregisters the receiver so no broadcast reaches views that are being torn down, stops
     * playback only if it is running, and cancels the hide timer so its task stops posting work to
     * the UI thread.
     */
    @Override
    public void onDestroy() {
        Log.get().i(TAG, "onDestroy");
        EventBroadcast.getInstance(application).unregister(receiver);
        FocusManager.removeInstance(this);

        if (videoView.isPlaying()) {
            Log.get().i(TAG, "onDestroy: videoView stop play");
            videoView.stopPlayback();
        } else {
            Log.get().i(TAG, "onDestroy: videoView don't need to stop play");
        }

        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }

        super.onDestroy();
    }

    /**
     * Only the video stream and login callbacks act here; the other callbacks are left empty
     * because this screen does not use those events.
     */
    private EventBroadcast.Receiver receiver = new EventBroadcast.Receiver() {
        @Override
        public void onNetworkConnectChange(boolean isConnected) {}

        @Override
        public void onGetAllStreams(int localEventId, ArrayList<Stream> streams) {}

        // Scans from the end and writes the parsed URL into every list entry equal to the
        // delivered stream, so duplicates all get it. Playback starts only if the current stream
        // equals the delivered one, so an answer that arrives after the user has skipped to
        // another stream is cached for later but not played.
        @Override
        public void onGetVideoStream(int localEventId, Stream stream, String playlist) {
            for (int idx = streamList.size() - 1; idx >= 0; idx--) {
                Stream temp = streamList.get(idx);
                if (temp.equals(stream)) {
                    String url = getVideoUrl(playlist);
                    Log.get().i(TAG, "onGetVideoStream: " + url);
                    temp.streamUrl = url;
                }
            }

            Stream currentStream = getCurrentStream();
            if (currentStream != null && currentStream.equals(stream)) {
                playStream(currentStream);
            } else {
                Log.get().e(TAG, "onGetVideoStream: other stream");
            }
        }

        @Override
        public void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, long start, int count) {}

        @Override
        public void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, int start, int count, double lat, double lng, float delta) {}

        @Override
        public void onGetHot(int localEventId, ArrayList<Stream> streams, int type) {}

        @Override
        public void onFollowStream(int localEventId, Stream stream) {}

        @Override
        public void onUnFollowStream(int localEventId, Stream stream) {}

        @Override
        public void onBlockStream(int localEventId, Stream stream) {}

        @Override
        public void onReceiveGPSService(int localEventId, GoogleMapService service) {}

        @Override
        public void onLocationChange(int localEventId, Location location) {}

        @Override
        public void onSettingMapType(int localEventId, int mapType) {}

        // Each LoginHelper stage is mapped to a status text; the intermediate stages below all
        // show "Logging".
        @Override
        public void onLoginHelperFacebookFail(int localEventId, int loggingCount) {
            Log.get().i(TAG, "onLoginHelperFacebookFail: " + localEventId + ", " + loggingCount);
            tvLoginState.setText("Login Facebook Fail");
        }

        @Override
        public void onLoginHelperFacebookSuccess(int localEventId, int loggingCount) {
            Log.get().i(TAG, "onLoginHelperFacebookSuccess: " + localEventId + ", " + loggingCount);
            tvLoginState.setText("Login Facebook success");
        }

        @Override
        public void onLoginHelperLoggingFacebook(int localEventId, int loggingCount) {
            Log.get().i(TAG, "onLoginHelperLoggingFacebook: " + localEventId + ", " + loggingCount);
            tvLoginState.setText("Logging Facebook");
        }

        @Override
        public void onLoginHelperGettingRemoteConfig(int localEventId, int loggingCount) {
            Log.get().i(TAG, "onLoginHelperGettingRemoteConfig: " + localEventId + ", " + loggingCount);
            tvLoginState.setText("Logging");
        }

        @Override
        public void onLoginHelperGetRemoteConfigSuccess(int localEventId, int loggingCount) {
            Log.get().i(TAG, "onLoginHelperGetRemoteConfigSuccess: " + localEventId + ", " + loggingCount);
            tvLoginState.setText("Logging");
        }

        @Override
        public void onLoginHelperGetRemoteConfigFail(int localEventId, int loggingCount) {
            Log.get().i(TAG, "onLoginHelperGetRemoteConfigFail: " + localEventId + ", " + loggingCount);
            tvLoginState.setText("Login fail");
        }

        @Override
        public void onLoginHelperGettingGcm(int localEventId, int loggingCount) {
            Log.get().i(TAG, "onLoginHelperGettingGcm: " + localEventId + ", " + loggingCount);
            tvLoginState.setText("Logging");
        }

        @Override
        public void onLoginHelperGetGcmSuccess(int localEventId, int loggingCount) {
            Log.get().i(TAG, "onLoginHelperGetGcmSuccess: " + localEventId + ", " + loggingCount);
            tvLoginState.setText("Logging");
        }

        @Override
        public void onLoginHelperConnectingServer(int localEventId, int loggingCount) {
            Log.get().i(TAG, "onLoginHelperConnectingServer: " + localEventId + ", " + loggingCount);
            tvLoginState.setText("Logging");
        }

        @Override
        public void onLoginHelperConnectServerSuccess(int localEventId, int loggingCount) {
            Log.get().i(TAG, "onLoginHelperConnectServerSuccess: " + localEventId + ", " + loggingCount);
            tvLoginState.setText("Logging");
        }

        @Override
        public void onLoginHelperLoggingIn(int localEventId, int loggingCount) {
            Log.get().i(TAG, "onLoginHelperLoggingIn: " + localEventId + ", " + loggingCount);
            tvLoginState.setText("Logging");
        }

        // PlayActivity.this.loggingCount holds the count returned by the login that logInFacebook
        // started, so only that login goes on to open the video on Facebook. A login started
        // elsewhere, or one finishing while the field is still 0, only refreshes the buttons.
        @Override
        public void onLogin(int localEventId, int loggingCount) {
            Log.get().i(TAG, "onLogin: " + localEventId + ", " + loggingCount);
            tvLoginState.setText("Login success");

            refreshUIViewOnFacebook();

            if (PlayActivity.this.loggingCount == loggingCount) {
                viewOnFacebook();
            }
        }

        @Override
        public void onLoggingOutServer(int localEventId, int logoutCount) {
            Log.get().i(TAG, "onLoggingOutServer: " + localEventId + ", " + logoutCount);
            tvLoginState.setText("Logging out");
        }

        @Override
        public void onLogOutServerSuccess(int localEventId, int logoutCount) {
            Log.get().i(TAG, "onLogOutServerSuccess: " + localEventId + ", " + logoutCount);
            tvLoginState.setText("Logging out");
        }

        // No count comes with this event, so the log prints this activity's loggingCount field
        // instead.
        @Override
        public void onLogOut(int localEventId) {
            Log.get().i(TAG, "onLogOut: " + localEventId + ", " + loggingCount);
            tvLoginState.setText("Logout success");

            refreshUIViewOnFacebook();
        }
    };

    // Returns the first whitespace-separated token that contains "http", or "" if none does.
    private String getVideoUrl(String data) {
        String[] separated = data.split("\\s+");
        Log.get().i(TAG, "getVideoUrl: " + separated);
        String result = "";
        for (int i = 0; i < separated.length; i++) {
            String curUrl = separated[i];
            Log.get().i(TAG, "getVideoUrl: " + curUrl);
            if (curUrl.contains("http")) {
                result = curUrl;
                break;
            }
        }
        return result;
    }

    /**
     * Stops any running playback, loads the stream URL and shows the spinner; onPrepared later
     * hides the overlays and starts playback, so the spinner stays visible until the media is
     * ready or an error occurs.
     */
    private void playStream(final Stream stream) {
        Log.get().i(TAG, "playStream: " + stream);

        if (videoView.isPlaying()) {
            Log.get().i(TAG, "playStream: stopPlayBack");
            videoView.stopPlayback();
        }

        Uri uri = Uri.parse(stream.streamUrl);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.get().i(TAG, "videoView: onPreparedListener: " + mediaPlayer);

                progressLoading.setVisibility(View.GONE);
                end.setVisibility(View.GONE);

                videoView.start();
            }
        });

        progressLoading.setVisibility(View.VISIBLE);
        end.setVisibility(View.GONE);
    }

    /**
     * Shows the current stream's viewers, name and video id, then plays a cached streamUrl
     * directly or asks Server for it. The Server delegate may be called off the UI thread, so view
     * changes go through runOnUiThread, and each is skipped once the activity is finishing. A
     * successful answer is re-sent through EventBroadcast with a new event id, so the receiver's
     * onGetVideoStream caches the URL and starts playback.
     */
    private void getVideoStream() {
        final Stream currentStream = getCurrentStream();
        if (currentStream != null) {
            tvViewer.setText(currentStream.viewer + "");
            tvName.setText(currentStream.name);
            tvVideoId.setText(currentStream.videoID);

            if (TextUtils.isEmpty(currentStream.streamUrl)) {
                Log.get().i(TAG, "getVideoStream: not have streamUrl");

                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressLoading.setVisibility(View.VISIBLE);
                            end.setVisibility(View.GONE);

                            if (videoView.isPlaying()) {
                                Log.get().i(TAG, "playStream: stopPlayBack");
                                videoView.stopPlayback();
                            }
                        }
                    });
                }

                Server.GetVideoStreamDelegate delegate = new Server.GetVideoStreamDelegate() {
                    @Override
                    public void onError() {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(application, "Error", Toast.LENGTH_SHORT).show();
                                    progressLoading.setVisibility(View.GONE);
                                    end.setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onGetVideoStream(final Stream stream, final String result) {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressLoading.setVisibility(View.GONE);
                                    end.setVisibility(View.GONE);
                                }
                            });
                        }
                        EventBroadcast.getInstance(application).delegate.onGetVideoStream(Global.getInstance(application).makeNewEventId(), stream, result);
                    }
                };
                Server.getVideoStream(currentStream, delegate);
            } else {
                Log.get().i(TAG, "getVideoStream: already have streamUrl");

                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playStream(currentStream);
                        }
                    });
                }
            }
        } else {
            Log.get().e(TAG, "getVideoStream: currentStream null");
        }
    }

    /**
     * Any login state other than NOT_LOGIN counts as logged in and shows the logout button instead
     * of the login button.
     */
    private void refreshUIViewOnFacebook() {
        if (Profile.getInstance(application).loginState == Profile.LOGIN_STATE.NOT_LOGIN) {
            btnLoginFacebook.setVisibility(View.VISIBLE);
            btnLogoutFacebook.setVisibility(View.GONE);
        } else {
            btnLoginFacebook.setVisibility(View.GONE);
            btnLogoutFacebook.setVisibility(View.VISIBLE);
        }
    }

    @Bind(R.id.play_activity_view_on_facebook)
    View viewOnFacebook;

    @Bind(R.id.play_activity_btn_view_on_facebook)
    View btnViewOnFacebook;

    @Bind(R.id.play_activity_login_facebook)
    View logInFacebook;

    @Bind(R.id.play_activity_btn_login_facebook)
    View btnLoginFacebook;

    @Bind(R.id.play_activity_btn_logout_facebook)
    View btnLogoutFacebook;

    @Bind(R.id.play_activity_tv_login_state)
    TextView tvLoginState;

    /**
     * The view button opens the video.php link for the current videoID through the application
     * context, which requires FLAG_ACTIVITY_NEW_TASK. If no app can open the link, the resulting
     * ActivityNotFoundException is caught and only printed.
     */
    public void initViewOnFacebook() {
        refreshUIViewOnFacebook();

        btnViewOnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Stream currentStream = getCurrentStream();
                if (currentStream != null) {
                    try {
                        String strUrl = "https://www.facebook.com/video/video.php?v=" + currentStream.videoID;
                        Log.get().i(TAG, "onOpenLink: facebook link: " + strUrl);
                        Uri uri = Uri.parse(strUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        application.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Log.get().e(TAG, "onOpenLink: currentStream null");
                }
            }
        });

        btnLoginFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logInFacebook();
            }
        });

        // LoginHelper.logout ignores a tap while a logout is already under way.
        btnLogoutFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.getInstance(application).logout();
            }
        });
    }

    /**
     * Count returned by the last login this screen requested; it stays 0 until logInFacebook calls
     * LoginHelper.login.
     */
    private int loggingCount = 0;

    /**
     * With a Facebook access token it opens the video page for the current stream; without one it
     * starts a login, whose matching onLogin calls this method again.
     */
    private void viewOnFacebook() {
        Log.get().i(TAG, "viewOnFacebook");

        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            Log.get().i(TAG, "viewOnFacebook: has accessToken");

            final Stream currentStream = getCurrentStream();
            if (currentStream != null) {
                try {
                    String strUrl = "https://www.facebook.com/" + currentStream.videoID + "/?__mref=message_bubble";
                    Log.get().i(TAG, "onOpenLink: facebook link: " + strUrl);
                    Uri uri = Uri.parse(strUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            } else {
                Log.get().e(TAG, "viewOnFacebook: currentStream null");
            }
        } else {
            logInFacebook();
        }
    }

    /**
     * Acts only while the profile is NOT_LOGIN. Without internet it shows a dialog whose OK opens
     * the Wi-Fi settings; otherwise, if LoginHelper is idle, it starts a Facebook login with empty
     * imei and password and keeps the returned count for onLogin. The dialog is committed with
     * commitAllowingStateLoss so the commit does not throw after the activity state has been
     * saved.
     */
    private void logInFacebook() {
        if (Profile.getInstance(application).loginState == Profile.LOGIN_STATE.NOT_LOGIN) {
            if (!Utils.checkInternetConnection(application)) {
                CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder();
                builder.title = "No Internet Connection!";
                builder.message = "Check your network settings and try again.";
                builder.positiveButton = "OK";
                builder.negativeButton = "Cancel";
                builder.enableCancel = true;
                builder.delegate = new CustomDialogFragment.Builder.DialogInterface() {
                    @Override
                    public void onClickPositiveButton() {
                        try {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onClickNegativeButton() {}

                    @Override
                    public void onClickNeutralButton() {}
                };
                CustomDialogFragment dialog = new CustomDialogFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.play_activity_dialog, dialog);
                dialog.builder = builder;
                transaction.commitAllowingStateLoss();
                Profile.getInstance(application).loginState = Profile.LOGIN_STATE.NOT_LOGIN;

            } else if (LoginHelper.getInstance(application).state == LoginHelper.State.NOT_LOGIN) {
                String imei = "";
                String password = "";

                ExtraLoginData extraLoginData = new ExtraLoginFacebookData();
                loggingCount = LoginHelper.getInstance(application).login(imei, password, extraLoginData, Friend.ACCOUNT_TYPE_FACEBOOK);
            } else {
                Log.get().e(TAG, "onClick: Button Login: not correct loginHelper state: " + LoginHelper.getInstance(application).state);
            }
        } else {
            Log.get().i(TAG, "onClick: Button Login: not correct state: " + Profile.getInstance(application).loginState);
        }
    }

    /**
     * Volatile because it is set on the UI thread and cleared on the AsyncTask worker thread; it
     * keeps a second fetch from starting while one is running.
     */
    volatile boolean isViewing = false;

    public interface GetFacebookViewerDelegate {
        void onOpenLink(String link);
        void onError();
    }

    /**
     * Requests the Graph API permalink_url for the current video using the token, reading the
     * whole response as UTF-8 on a background thread. The delegate is called on that worker
     * thread, not on the UI thread. URL, network and JSON failures all end in onError, while a
     * null current stream calls neither callback. executeOnExecutor exists only from API 11, hence
     * the HONEYCOMB check.
     */
    public void getFacebookViewer(final AccessToken token, final GetFacebookViewerDelegate delegate) {
        if (!isViewing) {
            isViewing = true;
            AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    Stream currentStream = getCurrentStream();
                    if (currentStream != null) {
                        final String strUrl = "https://graph.facebook.com/v2.6/" + currentStream.videoID + "?fields=permalink_url&access_token=" + token.getToken();
                        final Uri builtUri = Uri.parse(strUrl).buildUpon().build();

                        try {
                            URL url = new URL(builtUri.toString());
                            Log.get().i(TAG, "getFacebookViewer: videoID: " + currentStream.videoID);
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                            String text = IOUtils.toString(inputStream, "UTF-8");
                            urlConnection.disconnect();
                            Log.get().i(TAG, "getFacebookViewer: " + text);

                            try {
                                JSONObject jsonObject = new JSONObject(text);
                                String permalink_url = jsonObject.getString("permalink_url");

                                Log.get().i(TAG, "permalink url: " + permalink_url);

                                delegate.onOpenLink(permalink_url);
                            } catch (JSONException e) {
                                e.printStackTrace();

                                delegate.onError();
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();

                            delegate.onError();
                        } catch (IOException e) {
                            e.printStackTrace();

                            delegate.onError();
                        }
                    } else {
                        Log.get().e(TAG, "getFacebookViewer: currentStream null");
                    }

                    isViewing = false;
                    return true;
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        } else {
            Log.get().i(TAG, "getFacebookViewer: isViewing");
        }
    }

    /**
     * Sends the report without waiting for it; both outcomes are only logged and change nothing on
     * screen.
     */
    private void reportStream(Stream stream) {
        Log.get().i(TAG, "reportStream: " + stream);
        if (stream != null) {
            Server.ReportStreamDelegate delegate = new Server.ReportStreamDelegate() {
                @Override
                public void onError() {
                    Log.get().e(TAG, "onError");
                }

                @Override
                public void onSuccess() {
                    Log.get().i(TAG, "onSuccess");
                }
            };
            Server.reportStream(stream, delegate);
        } else {
            Log.get().e(TAG, "reportStream: null");
        }
    }

    /**
     * AnimationDelay is how long, in milliseconds, the header stays shown before the wait timer
     * hides it; it is also the timer's first delay. AnimationDuration is the length of each fade.
     */
    private static final long AnimationDelay = 5000;
    private static final long AnimationDuration = 300;

    /**
     * SHOW and HIDE are resting states, HIDING and SHOWING mark a fade in progress. animateShow
     * starts only from HIDE and animateHide only from SHOW, so calls made during a fade are
     * ignored.
     */
    private static final int STATE_SHOW = 0;
    private static final int STATE_HIDING = 1;
    private static final int STATE_HIDE = 2;
    private static final int STATE_SHOWING = 3;

    @Bind(R.id.play_activity_header)
    View header;

    private MediaController mediaController;
    /**
     * Starts at SHOW because the header is laid out fully visible.
     */
    private int animationState = STATE_SHOW;
    /**
     * Replaced by startWait and nulled by cancelWait or onDestroy; its task runs on the Timer's
     * own thread, not on the UI thread.
     */
    private Timer waitTimer = new Timer();
    private long waitTime = System.currentTimeMillis();

    /**
     * Fades the header alpha to 1 over AnimationDuration; the state becomes SHOW only in
     * onAnimationEnd, so until then further show or hide calls are dropped.
     */
    public void animateShow() {
        Log.get().i(TAG, "animateShow");

        if (animationState == STATE_HIDE) {
            animationState = STATE_SHOWING;

            ObjectAnimator animator = ObjectAnimator.ofFloat(header, View.ALPHA, 1.0f);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(AnimationDuration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animationState = STATE_SHOW;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationPause(Animator animation) {
                    super.onAnimationPause(animation);
                }

                @Override
                public void onAnimationResume(Animator animation) {
                    super.onAnimationResume(animation);
                }
            });
            animator.start();
        }
    }

    /**
     * Mirror of animateShow: from SHOW it fades the alpha to 0, and the state reaches HIDE only
     * when the fade ends.
     */
    public void animateHide() {
        Log.get().i(TAG, "animateHide");

        if (animationState == STATE_SHOW) {
            animationState = STATE_HIDING;

            ObjectAnimator animator = ObjectAnimator.ofFloat(header, View.ALPHA, 0.0f);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(AnimationDuration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animationState = STATE_HIDE;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationPause(Animator animation) {
                    super.onAnimationPause(animation);
                }

                @Override
                public void onAnimationResume(Animator animation) {
                    super.onAnimationResume(animation);
                }
            });
            animator.start();
        }
    }

    /**
     * A tap on the video area shows or hides the controller while the header is at rest, and the
     * controller's overrides then fade the header; taps during a fade fall into neither branch.
     */
    private void initHeaderAnimation() {
        videoViewContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animationState == STATE_HIDE) {
                    mediaController.show();
                } else if (animationState == STATE_SHOW) {
                    mediaController.hide();
                }
            }
        });
    }

    /**
     * A cancelled Timer cannot be rescheduled, so the old one is dropped and a new one created.
     * The first check runs after 5000 ms and then every 1000 ms; started at t = 0, the check at
     * 5000 sees 5000 >= 5000 and, if the header is shown, posts cancelWait and animateHide to the
     * UI thread. NEED_LOG is false, so the logging branches stay silent.
     */
    private void startWait() {
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
        waitTime = System.currentTimeMillis();
        waitTimer = new Timer();
        waitTimer.scheduleAtFixedRate(new TimerTask() {
            private boolean NEED_LOG = false;

            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                if (currentTime - waitTime >= AnimationDelay) {
                    if (animationState == STATE_SHOW) {
                        if (NEED_LOG) Log.get().i(TAG, "waitTimer: hide");
                        waitTime = currentTime;

                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cancelWait();
                                    animateHide();
                                }
                            });
                        }
                    } else if (NEED_LOG) {
                        Log.get().i(TAG, "waitTimer: not in state show");
                    }
                } else if (NEED_LOG) {
                    Log.get().i(TAG, "waitTimer: not after 5s");
                }
            }
        }, AnimationDelay, 1000);
    }

    /**
     * Runs on the UI thread from the posted hide, so the timer stops after its first hide instead
     * of repeating.
     */
    private void cancelWait() {
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
    }

    /**
     * Offers only an OK button and is added to the same play_activity_dialog container as the
     * no-internet dialog, using commitAllowingStateLoss so it can be shown from the player's error
     * callback at any time.
     */
    private void showErrorDialog() {
        Log.get().e(TAG, "showErrorDialog");

        CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder();
        builder.title = "Error";
        builder.message = "Cannot play this video";
        builder.positiveButton = "OK";

        CustomDialogFragment dialog = new CustomDialogFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.play_activity_dialog, dialog);
        dialog.builder = builder;
        transaction.commitAllowingStateLoss();
    }
}

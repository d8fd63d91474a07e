/*
 * Holds app settings fetched as JSON from a remote URL (or read from a file) and turns them into
 * ad rotation lists, a web message dialog and map marker colors. create makes one instance per
 * Application, stores it for getInstance and registers a receiver for time broadcasts; each
 * broadcast retries the load while the state is NOT_LOAD or FAIL. getConfigFriendLocator runs
 * loadRemoteConfigFromInternet on a background AsyncTask, and on success calls
 * onFinishLoadRemoteConfig, which needs the activity set by onCreate before it shows the message
 * and notifies each AdsManager. convertFromJSON copies keys into public fields and rebuilds the
 * space-separated ad lists that the getters read. The color methods map viewer counts to colors
 * through ascending thresholds.
 */
package com.synerex.manager;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.maps.android.clustering.Cluster;
import com.synerex.manager.ads.AdsManager;
import com.synerex.manager.log.Log;
import com.synerex.sovi.R;
import com.brarolia.livemap.MainActivity;
import com.brarolia.livemap.data.Stream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {

    public static final String chartBoostId = "YOUR_CHARTBOOST_APP_ID";
    public static final String chartBoostSign = "YOUR_CHARTBOOST_APP_SIGNATURE";

    public static final String AdColony_APP_ID = "YOUR_ADCOLONY_APP_ID";
    public static final String AdColony_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    public static final String AppNextId = "YOUR_APPNEXT_PLACEMENT_ID";

    public static final String interstitial_id = "YOUR_ADMOB_INTERSTITIAL_ID";
    private static final String TAG = RemoteConfig.class.getSimpleName();
    public static final String CONFIG_FILENAME = "config";
    /**
     * Keyed by Application; create puts a new entry for its application, replacing any earlier
     * one, and getInstance returns null until create has run for that application.
     */
    private static final Map<Application, RemoteConfig> map = new HashMap<>();
    public String updateUrl;
    public String market;
    public String key;
    private Application application;
    private MainActivity activity;
    /**
     * Each time broadcast lands here; the action checks only log, and the load state below decides
     * what happens. In LOADING or SUCCESS nothing is started and an error line is logged.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.get().i(TAG, "onReceive: " + intent);
            if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                String tz = intent.getStringExtra("time-zone");
                Log.get().i(TAG, "onReceive: timezone change: " + tz);
            } else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
                Log.get().i(TAG, "onReceive: time change");
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                Log.get().i(TAG, "onReceive: action time tick");
            }
            if (loadConfigState == LOAD_STATE.FAIL) {
                Log.get().i(TAG, "onReceive: already fail to load remote config, reload again");
                // The state is reset first because getConfigFriendLocator only starts a fetch from
                // NOT_LOAD; leaving FAIL in place would make the call a no-op.
                loadConfigState = LOAD_STATE.NOT_LOAD;
                getConfigFriendLocator();
            } else if (loadConfigState == LOAD_STATE.NOT_LOAD) {
                Log.get().i(TAG, "onReceive: not load remoteConfig, load the first time");
                getConfigFriendLocator();
            } else {
                Log.get().e(TAG, "Cannot load this remoteConfig");
            }
        }
    };
    /**
     * Moves NOT_LOAD to LOADING in onPreExecute, then to SUCCESS or FAIL in onPostExecute; a later
     * broadcast turns FAIL back into NOT_LOAD and tries again.
     */
    public LOAD_STATE loadConfigState = LOAD_STATE.NOT_LOAD;
    /**
     * Set together with optionAds from the "ads" key: 0 gives false and 0, 2 gives true and 1, 3
     * gives true and 2, and any other number gives true and 0.
     */
    public boolean bAds = false;
    public int optionAds = 0;
    /**
     * Shared index into both banner lists, taken modulo each list's size; for example 5 with three
     * sources picks position 2. Nothing shown here increments it.
     */
    public int ads_count = 0;
    /**
     * Space-separated strings from the "ads_order" and "ads_ids" keys; initAdsList splits them
     * into listAdsSource and listAdsId.
     */
    public String list_ads_source = null;
    public String list_ads_id = null;
    private String ads_source = null;
    private String ads_id = null;
    /**
     * These three stay at -1 when the JSON lacks the key, so readers can tell a missing value from
     * a configured one.
     */
    public int ads_interval = -1;
    public int ads_duration = -1;
    public int ads_delay = -1;
    /**
     * Defaults that feed the interstitial lists only when convertFromJSON runs and the JSON lacks
     * these keys; before any load the lists are empty and the getters return "".
     */
    public String interestial_ids = interstitial_id;
    public String interestial_names = "admob";
    public int interestial_count = 0;
    public int interestial_interval = 2;
    public String version_application = null;
    public int price = 20000;
    public String server = "";
    public String message_web = "";
    /**
     * The lists are paired by position: entry i of a source list belongs with entry i of its id
     * list. Their lengths can differ, which the lookups below check.
     */
    private final ArrayList<String> listAdsSource = new ArrayList<>();
    private final ArrayList<String> listAdsId = new ArrayList<>();
    private final ArrayList<String> listInterestialSource = new ArrayList<>();
    private final ArrayList<String> listInterestialId = new ArrayList<>();
    /**
     * Only becomes true when onFinishLoadRemoteConfig runs with a non-null activity, so a run
     * without one can be repeated later from onCreate.
     */
    public boolean alreadyInitAfterFinishLoadRemoteConfig = false;

    public String inviteFacebookAppLink = "";
    public String inviteFacebookPreviewImage = "";

    /**
     * Fallback returned by getColor when there are no thresholds or the chosen index has no color.
     */
    private final int DefaultColor = Color.parseColor("#DD0084FF");
    /**
     * Ascending viewer thresholds, paired by position with colorList; getColor relies on the
     * ascending order.
     */
    private final ArrayList<Integer> numberList = new ArrayList<>();
    private final ArrayList<Integer> colorList = new ArrayList<>();

    /**
     * Only fills the color thresholds; create is what sets application and adds the instance to
     * the map, so a directly constructed instance has neither.
     */
    public RemoteConfig() {
        Log.get().i(TAG, "Constructor");
        initDefaultColor();
    }

    /**
     * The receiver is registered on the Application context and stays registered until
     * unregisterReceiver is called on this instance.
     */
    public static RemoteConfig create(Application application) {
        RemoteConfig remoteConfig = new RemoteConfig();
        remoteConfig.application = application;
        map.put(application, remoteConfig);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        application.registerReceiver(remoteConfig.timeReceiver, filter);
        return remoteConfig;
    }

    public void unregisterReceiver() {
        application.unregisterReceiver(timeReceiver);
    }

    public static RemoteConfig getInstance(Application application) {
        return map.get(application);
    }

    public void onDestroy(MainActivity activity) {
        Log.get().i(TAG, "onDestroy");
    }

    /**
     * Covers the case where the load finished before any activity existed: the success path could
     * not show anything then, so it runs here once the activity is known.
     */
    public void onCreate(MainActivity activity) {
        this.activity = activity;
        if (loadConfigState == LOAD_STATE.SUCCESS) {
            onFinishLoadRemoteConfig();
        }
    }

    public enum LOAD_STATE {
        NOT_LOAD, LOADING, SUCCESS, FAIL
    }

    /**
     * Clears all four lists before parsing so a reload replaces rather than appends. Example:
     * "admob fb" with "id1 id2" gives [admob, fb] and [id1, id2]. Banner lists stay empty if
     * either string is null, and the same holds for the interstitial pair.
     */
    private void initAdsList() {
        listAdsSource.clear();
        listAdsId.clear();
        listInterestialSource.clear();
        listInterestialId.clear();
        if (list_ads_source == null) {
            Log.get().i(TAG, "initAdsList: don't have adsSource");
        } else if (list_ads_id == null) {
            Log.get().i(TAG, "initAdsId: don't have adsId");
        } else {
            // StringTokenizer treats runs of spaces as one separator, so "a  b" yields two tokens
            // and no empty ones.
            StringTokenizer st = new StringTokenizer(list_ads_source, " ");
            while (st.hasMoreTokens()) {
                listAdsSource.add(st.nextToken());
            }
            StringTokenizer st1 = new StringTokenizer(list_ads_id, " ");
            while (st1.hasMoreTokens()) {
                listAdsId.add(st1.nextToken());
            }
        }

        if (interestial_names == null) {
            Log.get().i(TAG, "initAdsList: interestial_names null");
        } else if (interestial_ids == null) {
            Log.get().i(TAG, "initAdsList: interestial_ids null");
        } else {
            StringTokenizer st = new StringTokenizer(interestial_names, " ");
            while (st.hasMoreTokens()) {
                listInterestialSource.add(st.nextToken());
            }
            StringTokenizer st1 = new StringTokenizer(interestial_ids, " ");
            while (st1.hasMoreTokens()) {
                listInterestialId.add(st1.nextToken());
            }
        }
    }

    /**
     * Returns "" when no sources were parsed; otherwise it also records the pick in ads_source.
     */
    public String getAdsSource() {
        if (listAdsSource.size() == 0) return "";

        ads_source = listAdsSource.get(ads_count % listAdsSource.size());
        Log.get().i(TAG, "getAdsSource: adsSource: " + ads_source);
        return ads_source;
    }

    /**
     * Uses the same ads_count modulo its own list size, so with 3 sources and 2 ids, ads_count 2
     * gives source position 2 but id position 0.
     */
    public String getAdsId() {
        if (listAdsId.size() == 0) return "";
        ads_id = listAdsId.get(ads_count % listAdsId.size());
        Log.get().i(TAG, "getAdsId: " + ads_id);
        return ads_id;
    }

    /**
     * Rotates by interestial_count in the same modulo way as the banner getters, returning "" for
     * an empty list.
     */
    public String getInterestialName() {
        if (listInterestialSource.size() == 0) return "";
        return listInterestialSource.get(interestial_count % listInterestialSource.size());
    }

    public String getInterestialIds() {
        if (listInterestialId.size() == 0) return "";
        return listInterestialId.get(interestial_count % listInterestialId.size());
    }

    /**
     * Starts a fetch only from NOT_LOAD; during LOADING a second call just logs, so two fetches
     * cannot overlap. Without a connection the state stays NOT_LOAD and the next time broadcast
     * retries.
     */
    public void getConfigFriendLocator() {
        if (loadConfigState == LOAD_STATE.NOT_LOAD) {
            if (Utils.checkInternetConnection(application)) {
                AsyncTask<Integer, Void, Boolean> task = new AsyncTask<Integer, Void, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        // Runs on the main thread before the background work, so broadcasts
                        // arriving during the fetch already see LOADING.
                        loadConfigState = LOAD_STATE.LOADING;
                        super.onPreExecute();
                    }

                    @Override
                    protected Boolean doInBackground(Integer... params) {
                        // Runs on a worker thread, so convertFromJSON writes the public fields off
                        // the main thread before onPostExecute reports the result.
                        return loadRemoteConfigFromInternet();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result) {
                            loadConfigState = LOAD_STATE.SUCCESS;
                            onFinishLoadRemoteConfig();
                            LocalBroadcastManager.getInstance(application).unregisterReceiver(timeReceiver);
                        } else {
                            Log.get().e(TAG, "LoadRemoteConfig fail");
                            loadConfigState = LOAD_STATE.FAIL;
                        }
                        super.onPostExecute(result);
                    }
                };
                // On API 11 and later the thread pool is used so the fetch does not wait behind
                // other AsyncTasks on the default serial executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            } else {
                loadConfigState = LOAD_STATE.NOT_LOAD;
            }
        } else {
            Log.get().i(TAG, "getConfigFriendLocator: not correct state: ");
        }
    }

    private void onFinishLoadRemoteConfig() {
        // At most one run per instance with an activity, although both onCreate and the load task
        // call here. A run without one leaves the work to onCreate.
        if (!alreadyInitAfterFinishLoadRemoteConfig) {
            alreadyInitAfterFinishLoadRemoteConfig = activity != null;
            if (activity != null) {
                // A non-empty message goes through the show rules below; an empty one clears the
                // stored message, so any later message counts as new.
                if (!TextUtils.isEmpty(this.message_web)) {
                    String oldMessage = "";
                    try {
                        oldMessage = Preference.getInstance(application).setup.getString(Preference.REMOTE_CONFIG_MESSAGE, "");
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    int remoteConfigShowCount = 0;
                    try {
                        remoteConfigShowCount = Preference.getInstance(application).setup.getInt(Preference.REMOTE_CONFIG_MESSAGE_SHOW_COUNT, 0);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }

                    int openCount = 0;
                    try {
                        openCount = Preference.getInstance(application).setup.getInt(Preference.OPEN_COUNT, 0);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }

                    boolean needShow;
                    // Under five opens nothing is shown and the counters are untouched. A message
                    // differing from the stored one is shown, with its count reset to 0 and the
                    // text stored. An unchanged message is shown when the stored count is a
                    // multiple of 5 and the count is then incremented, so it appears at counts 0,
                    // 5, 10 and so on.
                    if (openCount < 5) {
                        needShow = false;
                    } else if (!this.message_web.equals(oldMessage)) {
                        needShow = true;
                        Preference.getInstance(application).editor.putInt(Preference.REMOTE_CONFIG_MESSAGE_SHOW_COUNT, 0).commit();
                        Preference.getInstance(application).editor.putString(Preference.REMOTE_CONFIG_MESSAGE, this.message_web);
                    } else {
                        if (remoteConfigShowCount % 5 == 0) {
                            needShow = true;
                        } else {
                            needShow = false;
                        }
                        remoteConfigShowCount++;
                        Preference.getInstance(application).editor.putInt(Preference.REMOTE_CONFIG_MESSAGE_SHOW_COUNT, remoteConfigShowCount).commit();
                    }
                    if (needShow) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        try {
                            // message_web is read as JSON with "title", "text" and a "button"
                            // object holding "title" and "link"; if it is not valid JSON, the
                            // outer catch skips the dialog entirely.
                            JSONObject jsMessageWeb = new JSONObject(this.message_web);
                            String title;
                            try {
                                title = jsMessageWeb.getString("title");
                            } catch (JSONException e) {
                                title = activity.getString(R.string.app_name);
                                e.printStackTrace();
                            }
                            String text = "";
                            try {
                                text = jsMessageWeb.getString("text");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String bTitle = "";
                            String bLink = "";
                            try {
                                JSONObject jsButton = jsMessageWeb.getJSONObject("button");
                                bTitle = jsButton.getString("title");
                                bLink = jsButton.getString("link");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (!title.equalsIgnoreCase("")) {
                                builder.setTitle(title);
                            } else {
                                builder.setTitle("I'm here");
                            }
                            WebView layout = new WebView(activity);
                            layout.setBackgroundColor(Color.TRANSPARENT);
                            layout.getSettings().setDefaultTextEncodingName("utf-8");
                            // The text is rendered as HTML in the WebView; a missing "text" key
                            // leaves an empty page.
                            layout.loadData(text, "text/html; charset=utf-8", "UTF-8");
                            builder.setView(layout);
                            builder.setIcon(R.drawable.ic_launcher);
                            Log.get().i("MessageWeb", "" + text);
                            // A link button is used only when both button title and link are
                            // non-empty; otherwise the dialog gets a plain OK button that
                            // dismisses it.
                            if (!bTitle.equalsIgnoreCase("") && !bLink.equalsIgnoreCase("")) {
                                final String link = bLink;
                                builder.setPositiveButton(bTitle, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The click can happen long after the dialog was built, so
                                        // the activity is checked again before starting the view
                                        // intent.
                                        if (activity != null) {
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                            activity.startActivity(i);
                                        }
                                    }
                                });
                            } else {
                                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                            builder.create().show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Preference.getInstance(application).editor.putString(Preference.REMOTE_CONFIG_MESSAGE, "").commit();
                }
                // Tells the AdsManager of every activity tracked by ActivityManager that the
                // config is ready; activities without one are only logged.
                for (int i = 0; i < ActivityManager.getInstance(application).activities.size(); i++) {
                    AdsManager adsManager = AdsManager.getInstance(ActivityManager.getInstance(application).activities.get(i));
                    if (adsManager != null) {
                        adsManager.onFinishLoadRemoteConfig();
                    } else {
                        Log.get().e(TAG, "onFinishLoadRemoteConfig: adsManager null");
                    }
                }
            }
        } else {
            Log.get().i(TAG, "already finish load remote config");
        }
    }


    /**
     * Blocking network call that must run off the main thread. It returns false when the config
     * cannot be fetched, for an empty body, or for JSON that fails to parse; fields parsed before
     * such an error keep their new values.
     */
    public boolean loadRemoteConfigFromInternet() {
        // The device id, model name and package name are sent as query parameters whose names and
        // base URL come from string resources.
        String deviceid = Settings.Secure.getString(application.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String devicename = Build.MODEL;
        String appid = application.getApplicationContext().getPackageName();
        // Always reports "1.0" as the app version, whatever the installed package version is.
        String appversion = "1.0";
        try {

            Uri builtUri = Uri.parse(application.getString(R.string.remote_config_url)).buildUpon()
                    .appendQueryParameter(application.getString(R.string.remote_config_deviceid), deviceid)
                    .appendQueryParameter(application.getString(R.string.remote_config_deviceid), deviceid)
                    .appendQueryParameter(application.getString(R.string.remote_config_devicename), devicename)
                    .appendQueryParameter(application.getString(R.string.remote_config_appid), appid)
                    .appendQueryParameter(application.getString(R.string.remote_config_appversion), appversion)
                    .build();

            URL url = new URL(builtUri.toString());
            Log.get().i(TAG, "loadRemoteConfigFromInternet: url: " + builtUri.toString());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Reads the whole response body as UTF-8 text before disconnecting; an HTTP error
            // status surfaces as an IOException from getInputStream and returns false.
            String text = IOUtils.toString(new BufferedInputStream(urlConnection.getInputStream()), "UTF-8");
            urlConnection.disconnect();
            // Any non-empty body is parsed as one JSON object; convertFromJSON then applies it
            // field by field.
            if (!TextUtils.isEmpty(text)) {
                try {
                    Log.get().i(TAG, "RemoteConfig: " + text);
                    JSONObject jsRemoteConfig = new JSONObject(text);
                    convertFromJSON(jsRemoteConfig);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                Log.get().e(TAG, "loadRemoteConfigFromInternet: empty");
                return false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Reads only the first line of the file, so the whole JSON object must sit on that line. Any
     * failure, such as a missing file or unparsable line, is caught and gives false; the load
     * state is not changed either way.
     */
    public boolean readConfigFromFile(String filePath) {
        boolean bRet = true;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(filePath)));
            String strRet = reader.readLine();
            JSONObject jsonObj = new JSONObject(strRet);
            convertFromJSON(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bRet;
    }


    /**
     * Each key is optional: isNull is true for a missing key or a JSON null, and then the current
     * field value stays. A value of the wrong type makes getInt or getString throw, which stops
     * the method, leaves later keys unapplied and skips initAdsList.
     */
    private void convertFromJSON(JSONObject jsRemoteConfig) throws JSONException {
        if (!jsRemoteConfig.isNull("ads")) {
            // Example: "ads": 3 enables ads with optionAds 2, while "ads": 1 or 7 enables them
            // with optionAds 0.
            int bAds = jsRemoteConfig.getInt("ads");
            if (bAds == 0) {
                this.bAds = false;
                optionAds = 0;
            } else if (bAds == 2) {
                this.bAds = true;
                optionAds = 1;
            } else if (bAds == 3) {
                this.bAds = true;
                optionAds = 2;
            } else {
                this.bAds = true;
                optionAds = 0;
            }
        } else {
            Log.get().e(TAG, "loadRemoteConfigFromInternet: ads null");
        }

        if (!jsRemoteConfig.isNull("ads_order")) {
            list_ads_source = jsRemoteConfig.getString("ads_order");
        } else {
            Log.get().e(TAG, "loadRemoteConfigFromInternet: ads_order null");
        }
        if (!jsRemoteConfig.isNull("ads_ids")) {
            list_ads_id = jsRemoteConfig.getString("ads_ids");
        } else {
            Log.get().e(TAG, "loadRemoteConfigFromInternet: ads_ids null");
        }

        if (!jsRemoteConfig.isNull("ads_interval")) {
            ads_interval = jsRemoteConfig.getInt("ads_interval");
        } else {
            Log.get().e(TAG, "loadRemoteConfigFromInternet: ads_interval null");
        }
        if (!jsRemoteConfig.isNull("ads_duration")) {
            ads_duration = jsRemoteConfig.getInt("ads_duration");
        } else {
            Log.get().e(TAG, "loadRemoteConfigFromInternet: ads_duration null");
        }
        if (!jsRemoteConfig.isNull("ads_delay")) {
            ads_delay = jsRemoteConfig.getInt("ads_delay");
        } else {
            Log.get().e(TAG, "loadRemoteConfigFromInternet: ads_delay null");
        }
        if (!jsRemoteConfig.isNull("interestial_names")) {
            interestial_names = jsRemoteConfig.getString("interestial_names");
        } else {
            Log.get().e(TAG, "loadRemoteConfigFromInternet: interestial_names null");
        }
        if (!jsRemoteConfig.isNull("interestial_ids")) {
            interestial_ids = jsRemoteConfig.getString("interestial_ids");
        } else {
            Log.get().e(TAG, "loadRemoteConfigFromInternet: interestial_ids null");
        }
        if (!jsRemoteConfig.isNull("interestial_interval")) {
            interestial_interval = jsRemoteConfig.getInt("interestial_interval");
        } else {
            Log.get().e(TAG, "loadRemoteConfigFromInternet: interestial_interval null");
        }

        if (!jsRemoteConfig.isNull("message_web")) {
            message_web = jsRemoteConfig.getString("message_web");
        } else {
            Log.get().e(TAG, "loadRemoteConfigFromInternet: message_web null");
        }
        if (!jsRemoteConfig.isNull("version")) {
            version_application = jsRemoteConfig.getString("version");
        } else {
            Log.get().e(TAG, "loadRemoteConfigFromInternet: version null");
        }
        if (!jsRemoteConfig.isNull("price")) {
            price = jsRemoteConfig.getInt("price");
        } else {
            Log.get().e(TAG, "loadRemoteConfigFromInternet: price null");
        }
        if (!jsRemoteConfig.isNull("updateurl")) {
            updateUrl = jsRemoteConfig.getString("updateurl");
        } else {
            Log.get().e(TAG, "loadRemoteConfigFromInternet: updateurl null");
        }
        if (!jsRemoteConfig.isNull("market")) {
            market = jsRemoteConfig.getString("market");
        } else {
            Log.get().e(TAG, "loadRemoteConfigFromInternet: market null");
        }
        if (!jsRemoteConfig.isNull("server")) {
            server = jsRemoteConfig.getString("server");
        } else {
            Log.get().e(TAG, "loadRemoteConfigFromInternet: server null");
        }

        if (!jsRemoteConfig.isNull("InviteFacebookAppLink")) {
            inviteFacebookAppLink = jsRemoteConfig.getString("InviteFacebookAppLink");
        } else {
            Log.get().e(TAG, "loadRemoteConfigFromInternet: InviteFacebookAppLink null");
        }

        if (!jsRemoteConfig.isNull("InviteFacebookPreviewImage")) {
            inviteFacebookPreviewImage = jsRemoteConfig.getString("InviteFacebookPreviewImage");
        } else {
            Log.get().e(TAG, "loadRemoteConfigFromInternet: InviteFacebookPreviewImage null");
        }

        // Runs last so the rotation lists reflect the ad strings just read from this JSON.
        initAdsList();
    }

    /**
     * Case-insensitive membership test over the parsed interstitial names, so "AdMob" matches
     * "admob".
     */
    public boolean checkNeedInterestial(String interestial_name) {
        for (int i = listInterestialSource.size() - 1; i >= 0; i--) {
            if (listInterestialSource.get(i).equalsIgnoreCase(interestial_name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans from the end, so with repeated names the last one having an id wins. Names [admob, fb,
     * admob] with ids [a1, f1] looking up "admob": position 2 has no id and is logged, then
     * position 0 returns a1. No match gives "".
     */
    public String getInterestialId(String interestial_name) {
        for (int i = listInterestialSource.size() - 1; i >= 0; i--) {
            if (listInterestialSource.get(i).equalsIgnoreCase(interestial_name)) {
                if (i < listInterestialId.size()) {
                    return listInterestialId.get(i);
                } else {
                    Log.get().e(TAG, "getInterestialId: wrong");
                }
            }
        }
        return "";
    }

    /**
     * Same case-insensitive test as checkNeedInterestial, over the banner sources.
     */
    public boolean checkNeedBanner(String bannerName) {
        for (int i = listAdsSource.size() - 1; i >= 0; i--) {
            if (listAdsSource.get(i).equalsIgnoreCase(bannerName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same backward scan as getInterestialId over the banner lists: the last matching position
     * with an id wins, and "" is returned when none has one.
     */
    public String getBannerId(String bannerName) {
        for (int i = listAdsSource.size() - 1; i >= 0; i--) {
            if (listAdsSource.get(i).equalsIgnoreCase(bannerName)) {
                if (i < listAdsId.size()) {
                    return listAdsId.get(i);
                } else {
                    Log.get().e(TAG, "getInterestialId: wrong");
                }
            }
        }
        return "";
    }

    /**
     * Three thresholds, 0, 100 and 1000 viewers, each paired with the color added after it; any
     * new entry must keep the thresholds ascending.
     */
    private void initDefaultColor() {
        numberList.add(0);
        colorList.add(Color.parseColor("#DD0084FF"));

        numberList.add(100);
        colorList.add(Color.parseColor("#DDFF7E29"));

        numberList.add(1000);
        colorList.add(Color.parseColor("#DDFA3C4C"));
    }

    public int getColorForMap(Stream stream) {
        return getColor(stream.viewer);
    }

    /**
     * Colors a cluster by its busiest stream; the maximum starts at 0, so an empty cluster or
     * negative counts map like 0 viewers.
     */
    public int getColorForMap(Cluster<Stream> cluster) {
        int viewer = 0;
        for (Stream stream : cluster.getItems()) {
            if (stream.viewer > viewer) {
                viewer = stream.viewer;
            }
        }
        return getColor(viewer);
    }

    /**
     * Picks the last threshold not above the viewer count by stopping at the first position whose
     * next threshold exceeds it, or at the last position. With 0, 100 and 1000: 50 gives index 0,
     * 100 gives index 1 because 100 < 100 fails and 100 < 1000 holds, and 5000 gives index 2.
     * Counts below the first threshold also get index 0.
     */
    public int getColor(int viewer) {
        Log.get().i(TAG, "getColor: " + viewer + ", " + numberList + ", " + colorList);
        int index = 0;
        if (numberList.size() == 0) {
            return DefaultColor;
        } else {
            for (int i = 0; i < numberList.size(); i++) {
                if (i == numberList.size() - 1) {
                    index = i;
                    break;
                } else {
                    int nextNumber = numberList.get(i + 1);
                    if (viewer < nextNumber) {
                        index = i;
                        break;
                    }
                }
            }
            Log.get().i(TAG, "getColor: index: " + index);
            // Guards against colorList being shorter than numberList, falling back to
            // DefaultColor.
            if (index >= 0 && index < colorList.size()) {
                return colorList.get(index);
            }
            return DefaultColor;
        }
    }
}

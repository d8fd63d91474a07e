/*
 * Process-wide Application that exposes itself and its context statically, sets up core singletons
 * at process start, and does the heavier one-time setup in initApplication. That setup registers a
 * network change receiver, builds further singletons, and starts and binds GoogleMapService. Once
 * the binding arrives, the service instance is kept and announced through EventBroadcast with a
 * fresh event id. completeClose stores a flag, unregisters receivers and kills the process; the
 * next start reads that flag, and initApplication clears it.
 */
package com.brarolia.livemap;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.synerex.manager.ActivityManager;
import com.synerex.manager.Global;
import com.synerex.manager.NetworkChangeReceiver;
import com.synerex.manager.Preference;
import com.synerex.manager.RemoteConfig;
import com.synerex.manager.Utils;
import com.synerex.manager.font_binding.FontCache;
import com.synerex.manager.login.LoginHelper;
import com.brarolia.livemap.data.Profile;
import com.brarolia.livemap.utils.EventBroadcast;

import io.fabric.sdk.android.Fabric;

public class ApplicationContextProvider extends Application {
    private static final String TAG = ApplicationContextProvider.class.getSimpleName();
    /**
     * Both statics are set in onCreate and are null before it runs.
     */
    private static ApplicationContextProvider application;
    private static Context context;
    private NetworkChangeReceiver networkChangeReceiver;
    private boolean alreadyInit = false;
    public boolean isShowingHome = false;
    private boolean completeClose = false;
    /**
     * Called on the main thread once bindService connects. The cast works only for the local
     * MapBinder; if it fails, googleMapService stays null and no event is sent.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected: (" + name + ", " + service + "): " + System.currentTimeMillis());
            try {
                GoogleMapService.MapBinder binder = (GoogleMapService.MapBinder) service;
                googleMapService = binder.getService();
                Log.i(TAG, "onServiceConnected: " + googleMapService);
                serviceBound = true;
                EventBroadcast.getInstance(application).delegate.onReceiveGPSService(Global.getInstance(ApplicationContextProvider.this).makeNewEventId(), googleMapService);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected: " + name);
            serviceBound = false;
        }
    };
    /**
     * Null until onServiceConnected, so getService returns null before the binding completes.
     */
    private GoogleMapService googleMapService = null;
    private boolean serviceBound = false;

    public static ApplicationContextProvider getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.synerex.manager.log.Log.get().i(TAG, "onCreate");
        context = getApplicationContext();
        application = this;
        ActivityManager.create(this);
        Preference.create(this);
        // Read here, before initApplication clears the stored flag.
        completeClose = Preference.getInstance(this).setup.getBoolean(Preference.APPLICATION_COMPLETE_CLOSE, false);
        // Counts process starts: each onCreate stores the old OPEN_COUNT plus one, so 0 becomes 1
        // on the first launch. commit writes synchronously.
        Preference.getInstance(this).editor.putInt(Preference.OPEN_COUNT, Preference.getInstance(this).setup.getInt(Preference.OPEN_COUNT, 0) + 1).commit();
        Fabric.with(this, new Crashlytics());
    }

    public void initApplication() {
        // Guarded so that repeated calls, such as the one in GoogleMapService.onCreate, only log.
        // alreadyInit is set only after the whole block has run.
        if (!alreadyInit) {
            networkChangeReceiver = new NetworkChangeReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // The filter listens for both connectivity changes and Wi-Fi state changes;
            // completeClose unregisters this receiver.
            registerReceiver(networkChangeReceiver, filter);
            Global.create(this);
            FontCache.getInstance().addFont("lato-regular", "lato-regular.ttf");
            FontCache.getInstance().addFont("lato-bold", "lato-bold.ttf");
            startService();
            Profile.create(application);
            LoginHelper.create(this);
            RemoteConfig.create(this);
            RemoteConfig.getInstance(this).getConfigFriendLocator();
            alreadyInit = true;
            // Clears a flag left by completeClose, so the flag marks only the first start after
            // such a close.
            if (completeClose) {
                Preference.getInstance(application).editor.putBoolean(Preference.APPLICATION_COMPLETE_CLOSE, false).commit();
                completeClose = false;
            }
        } else {
            com.synerex.manager.log.Log.get().e(TAG, "initApplication: already init");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        com.synerex.manager.log.Log.get().i(TAG, "onAttachBaseContext");
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can load.
        MultiDex.install(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Ends the app for good. The flag is committed synchronously before killProcess, because
     * nothing runs after the kill.
     */
    public void completeClose() {
        com.synerex.manager.log.Log.get().i(TAG, "completeClose");
        Preference.getInstance(this).editor.putBoolean(Preference.APPLICATION_COMPLETE_CLOSE, true).commit();
        RemoteConfig.getInstance(application).unregisterReceiver();
        if (networkChangeReceiver != null)
            unregisterReceiver(networkChangeReceiver);
        Process.killProcess(Process.myPid());
    }

    private void startService() {
        Log.i(TAG, "Start Google Map Service");
        // The service is started explicitly only when it is not already running, so it stays alive
        // after an unbind. It is bound in both cases, and BIND_AUTO_CREATE creates it if needed.
        if (!Utils.isMyServiceRunning(GoogleMapService.class, this)) {
            Intent serviceIntent = new Intent(this, GoogleMapService.class);
            startService(serviceIntent);
        }
        Intent intent = new Intent(this, GoogleMapService.class);
        Log.i(TAG, "bindService: " + Context.BIND_AUTO_CREATE);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public GoogleMapService getService() {
        return googleMapService;
    }
}

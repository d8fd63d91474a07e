/*
 * Test helper that boots the app under Robolectric and then drives it. launch clears
 * GoogleMapService statics and registers the service's binder for bind requests. It then creates
 * the activity and the service in a real start's order and idles the main looper. The other
 * helpers find views and fragments and imitate taps, pulls and scrolls through the listeners the
 * widgets hold. They also move the main looper's time, because posted UI work runs only when that
 * looper is idled.
 */
package com.brarolia.livemap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.brarolia.livemap.home.HomeFragment;
import com.brarolia.livemap.map.MapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.brarolia.livemap.home.ViewPagerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.synerex.sovi.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubserver.ReplacementServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Does Android's part in starting the app under Robolectric: the application from the manifest,
 * GoogleMapService built and handed to bind requests (Robolectric binds nothing by itself), the
 * started service's start command delivered, MainActivity launched as the launcher intent would.
 */
public final class AppHost {

    public static ApplicationContextProvider application() {
        // Robolectric instantiates the application class named in the manifest, so this cast
        // holds.
        return (ApplicationContextProvider) RuntimeEnvironment.getApplication();
    }

    /** Starts the replacement server with its data as shipped, then the app. */
    public static ActivityController<MainActivity> start() {
        // The server starts first so the app's first requests find it running.
        startServer();
        return launch();
    }

    /** Starts the app, against the replacement server as it is now. */
    public static ActivityController<MainActivity> launch() {
        // Statics outlive any one activity, so they are cleared to make each launch start as a
        // fresh process would.
        resetStatic(GoogleMapService.class, "mGoogleApiClient");
        resetStatic(GoogleMapService.class, "REQUEST");
        ApplicationContextProvider app = application();
        Intent serviceIntent = new Intent(app, GoogleMapService.class);
        ServiceController<GoogleMapService> service = Robolectric.buildService(GoogleMapService.class, serviceIntent);
        // The binder comes from the same service object that is created and started below, so the
        // activity's binding reaches that instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GoogleMapService.class),
                service.get().onBind(serviceIntent));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The activity is created before the service. The start command is delivered only if the
        // activity's creation asked for the service to be started.
        main.create();
        service.create();
        if (shadowOf(app).getNextStartedService() != null) {
            // Flags 0 and startId 1, as for a first start.
            service.startCommand(0, 1);
        }
        // visible() attaches the decor view, so the views get real sizes.
        main.start().resume().visible();
        // Runs work posted during creation, such as fragment transactions.
        idle();
        return main;
    }

    /** The replacement of the app's web services, with its data as shipped. */
    public static ReplacementServer startServer() {
        try {
            return ReplacementServer.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static ViewPagerAdapter pager(MainActivity activity) {
        // The ViewPager's adapter holds the tab fragments.
        return (ViewPagerAdapter) ((ViewPager) activity.findViewById(R.id.main_fragment_view_pager)).getAdapter();
    }

    /** The map stand-in that the map tab shows. */
    public static GoogleMap map(MainActivity activity) {
        MapFragment mapFragment = pager(activity).mapFragment;
        // A one-element array lets the anonymous callback hand back its result.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment.getChildFragmentManager().findFragmentById(R.id.map_fragment_map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        // Runs the callback if getMapAsync posted it, before the result is read.
        idle();
        return map[0];
    }

    public static HomeFragment home(MainActivity activity) {
        // The home fragment is added under its simple class name as its tag.
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
    }

    /** Selects a tab as a tap on it would. */
    public static void selectTab(MainActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.main_fragment_tabLayout)).getTabAt(index).select();
        // Selecting the tab switches the page and starts the fragment's load; idling runs what
        // they post.
        idle();
    }

    /** Online is Robolectric's default; offline leaves no active network. */
    public static void setOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Utils.checkInternetConnection return false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    public static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A pull on the list, as SwipeRefreshLayout reports it. */
    public static void pullToRefresh(UltimateRecyclerView list) {
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, list.mSwipeRefreshLayout, "mListener")).onRefresh();
    }

    /** A scroll to the end of the list, as UltimateRecyclerView reports it. */
    public static void scrollToEnd(UltimateRecyclerView list) {
        // loadMore gets the item count and the last index: 8 rows give (8, 7).
        int count = list.mRecyclerView.getAdapter().getItemCount();
        ((UltimateRecyclerView.OnLoadMoreListener) field(UltimateRecyclerView.class, list, "onLoadMoreListener")).loadMore(count, count - 1);
    }

    /**
     * Reads a private field declared on the given class itself, not inherited. Lookup failures
     * become AssertionError.
     */
    static Object field(Class<?> type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void letTimePass(long millis) {
        // Moves the main looper's clock forward and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void idle() {
        // Runs only the tasks due now; delayed ones wait for letTimePass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // A wall-clock deadline, because the awaited work may run on worker threads that the
        // looper clock does not drive.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Each round moves looper time 10 ms so delayed posts come due, then checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                // A real sleep gives worker threads time to finish and post back.
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Rethrown as is, so a timeout or the condition's own assertion keeps its message.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes null to a static field; Field.set ignores the target for statics.
     */
    private static void resetStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Start-up tests. One checks what the launcher start shows: the home fragment, five titled tabs,
 * the map view and a bound service. The other runs the application's onCreate again on the same
 * saved preferences. It checks the open counter, the complete-close flag, and that event ids carry
 * on from saved state.
 */
package com.brarolia.livemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.brarolia.livemap.home.HomeFragment;
import com.synerex.manager.Global;
import com.synerex.manager.Preference;
import com.synerex.sovi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsHomeWithFiveTabsAndTheMap() {
        MainActivity activity = AppHost.start().get();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName()));
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.main_fragment_tabLayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Map", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_map_title)).getText().toString());
        assertEquals("More", ((TextView) tabs.getTabAt(4).getCustomView().findViewById(R.id.tab_more_title)).getText().toString());
        assertTrue(activity.findViewById(R.id.map_fragment_map) != null);
        // Non-null only if the binding that AppHost registered reached the application.
        assertNotNull(AppHost.application().getService());
    }

    @Test
    public void eachStartIsCountedAndClearsTheSavedCompleteClose() {
        ApplicationContextProvider app = AppHost.application();
        Preference preference = Preference.getInstance(app);
        // The start made by the test runner's application plus this test counts as one open.
        assertEquals(1, preference.setup.getInt(Preference.OPEN_COUNT, 0));
        preference.editor.putBoolean(Preference.APPLICATION_COMPLETE_CLOSE, true).commit();

        // the process starts again, with what the last one saved
        app.onCreate();
        AppHost.start();
        preference = Preference.getInstance(app);
        assertEquals(2, preference.setup.getInt(Preference.OPEN_COUNT, 0));
        // The default is true, so false here means the flag was written false, not merely absent.
        assertFalse(preference.setup.getBoolean(Preference.APPLICATION_COMPLETE_CLOSE, true));
        // the next start's event numbers go on from the saved count (not from 1); the map's
        // fetch, still running on a worker thread, may take a number in between
        int events = Global.getInstance(app).makeNewEventId();
        // Global.create makes a fresh instance. The strict greater-than holds only if it resumes
        // after the old instance's last id.
        assertTrue(Global.create(app).makeNewEventId() > events);
    }
}

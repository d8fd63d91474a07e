package com.brarolia.livemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.brarolia.livemap.home.HomeFragment;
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
        assertNotNull(AppHost.application().getService());
    }
}

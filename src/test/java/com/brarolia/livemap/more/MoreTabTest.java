/*
 * Tests the More tab's buttons, the map-type setting and back navigation in MainActivity.
 * startOnMoreTab waits for remote config before switching to tab 4, because the links that the
 * buttons open read config values. Outgoing actions are checked through the intents that
 * Robolectric records as started activities, and the settings through Global, Preference and the
 * map. The last test walks back presses from dialogs through screens to the exit prompt, then
 * checks what finishing and destroying the activity clean up.
 */
package com.brarolia.livemap.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.brarolia.livemap.AppHost;
import com.brarolia.livemap.MainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.synerex.manager.FocusManager;
import com.synerex.manager.Global;
import com.synerex.manager.NetworkChangeReceiver;
import com.synerex.manager.Preference;
import com.synerex.manager.RemoteConfig;
import com.synerex.manager.widget.CustomDialogFragment;
import com.synerex.sovi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    private static ActivityController<MainActivity> startOnMoreTab() {
        ActivityController<MainActivity> main = AppHost.start();
        // Remote config must have loaded before the tab opens, or the rate and share targets would
        // miss its values.
        AppHost.waitFor("remote config", () -> RemoteConfig.getInstance(AppHost.application()).loadConfigState == RemoteConfig.LOAD_STATE.SUCCESS);
        AppHost.selectTab(main.get(), 4);
        return main;
    }

    private static String nextStartedUrl() {
        // Takes the oldest started intent not yet read; if no activity was started, the intent is
        // null and getDataString throws.
        Intent intent = shadowOf(AppHost.application()).getNextStartedActivity();
        return intent.getDataString();
    }

    @Test
    public void theButtonsRateShareMailAndOpenTheirScreens() {
        MainActivity activity = startOnMoreTab().get();

        activity.findViewById(R.id.more_fragment_btn_rate).performClick();
        assertEquals("market://details?id=com.synerex.sovi", nextStartedUrl());
        // With the config's market value emptied, the rate button falls back to the web store
        // address.
        RemoteConfig.getInstance(AppHost.application()).market = "";
        activity.findViewById(R.id.more_fragment_btn_rate).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.synerex.sovi", nextStartedUrl());

        activity.findViewById(R.id.more_fragment_btn_share).performClick();
        Intent share = shadowOf(AppHost.application()).getNextStartedActivity();
        // The share intent is aimed at the Facebook app's package, and its text is the store
        // address.
        assertEquals("com.facebook.katana", share.getComponent().getPackageName());
        assertEquals("http://play.google.com/store/apps/details?id=com.synerex.sovi", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.more_fragment_btn_feed_back).performClick();
        Intent mail = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals("support@feedback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("[Sovi] Feedback on android version 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello Team, \n", mail.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.more_fragment_btn_more_app).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", nextStartedUrl());

        activity.findViewById(R.id.more_fragment_btn_about).performClick();
        AppHost.idle();
        assertNotNull(activity.findViewById(R.id.about_fragment_content));
        ((android.view.View) activity.findViewById(R.id.about_fragment_content).getParent()).performClick();
        AppHost.idle();
        assertNull(activity.findViewById(R.id.about_fragment_content));

        activity.findViewById(R.id.more_fragment_btn_setting).performClick();
        AppHost.idle();
        // The settings screen opens showing the default map type.
        assertEquals("Normal", AppHost.textOf(activity, R.id.setting_fragment_tv_chosen_map_type));
    }

    @Test
    public void aChosenMapTypeIsSavedBroadcastAndKeptForTheNextStart() {
        MainActivity activity = startOnMoreTab().get();
        activity.findViewById(R.id.more_fragment_btn_setting).performClick();
        AppHost.idle();
        activity.findViewById(R.id.setting_fragment_btn_map_type).performClick();
        TextView normal = (TextView) activity.findViewById(R.id.bottom_sheet_setting_map_type_tv_normal);
        // The current type is highlighted in this colour on the bottom sheet.
        assertEquals(Color.parseColor("#FF0084FF"), normal.getCurrentTextColor());

        activity.findViewById(R.id.bottom_sheet_setting_map_type_btn_satellite).performClick();
        AppHost.idle();
        // Choosing satellite stores 2 in Global, switches the map, and saves the value in
        // Preference so that Global.create reads it again.
        assertEquals(2, Global.getInstance(AppHost.application()).settingMapType);
        assertEquals("Satellite", AppHost.textOf(activity, R.id.setting_fragment_tv_chosen_map_type));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, AppHost.map(activity).getMapType());
        assertEquals(2, Preference.getInstance(AppHost.application()).setup.getInt(Preference.SETTING_MAP_TYPE, -1));
        // the next start's Global reads the saved type
        assertEquals(2, Global.create(AppHost.application()).settingMapType);
    }

    @Test
    public void backClosesTheNewestScreenFirstThenAsksBeforeExiting() {
        ActivityController<MainActivity> main = startOnMoreTab();
        MainActivity activity = main.get();
        // a dialog shown without a builder closes on a tap outside it, and on back
        CustomDialogFragment bare = new CustomDialogFragment();
        AppHost.home(activity).getChildFragmentManager().beginTransaction().add(R.id.main_fragment_dialog, bare).commitNow();
        // A click on the dialog's root view counts as a tap outside it and closes it.
        bare.getView().performClick();
        AppHost.idle();
        assertFalse(bare.isAdded());
        bare = new CustomDialogFragment();
        AppHost.home(activity).getChildFragmentManager().beginTransaction().add(R.id.main_fragment_dialog, bare).commitNow();
        activity.onBackPressed();
        AppHost.idle();
        assertFalse(bare.isAdded());

        activity.findViewById(R.id.more_fragment_btn_setting).performClick();
        AppHost.idle();

        // The first back press closes the settings screen without showing any dialog.
        activity.onBackPressed();
        AppHost.idle();
        assertNull(activity.findViewById(R.id.setting_fragment_btn_map_type));
        assertNull(activity.findViewById(R.id.alertTitle));

        // At the tab root, back asks before exiting.
        activity.onBackPressed();
        AppHost.idle();
        assertEquals("Are you sure to exit?", AppHost.textOf(activity, R.id.fragment_logout_message));
        // The negative button only closes the prompt; the activity keeps running.
        activity.findViewById(R.id.alert_dialog_btn_negative).performClick();
        AppHost.idle();
        assertNull(activity.findViewById(R.id.alertTitle));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        AppHost.idle();
        // The positive button finishes the activity, records the complete-close flag and
        // unregisters the NetworkChangeReceiver.
        activity.findViewById(R.id.alert_dialog_btn_positive).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(Preference.getInstance(AppHost.application()).setup.getBoolean(Preference.APPLICATION_COMPLETE_CLOSE, false));
        for (ShadowApplication.Wrapper wrapper : shadowOf(AppHost.application()).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            assertFalse(receiver instanceof NetworkChangeReceiver);
        }

        // the destroyed activity's screens leave the focus list, and its list is dropped
        FocusManager focus = FocusManager.getInstance(activity);
        // Destroying the activity empties the focus list.
        main.pause().stop().destroy();
        assertTrue(focus.focusList.isEmpty());
        assertNull(FocusManager.getInstance(activity));
    }
}

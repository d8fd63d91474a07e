// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the invite dialog shows nothing
// and keeps the content it was last given.
package com.facebook.share.widget;

import android.support.v4.app.Fragment;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    private static AppInviteContent lastContent;

    public static boolean canShow() {
        // Always true here; the SDK answers from whether the device can show the dialog.
        return true;
    }

    public static void show(Fragment fragment, AppInviteContent content) {
        lastContent = content;
    }

    /** Stand-in accessor: what the dialog was last given. */
    public static AppInviteContent getLastContent() {
        return lastContent;
    }
}

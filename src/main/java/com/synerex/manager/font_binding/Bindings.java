/*
 * Logs the font name requested for a TextView and leaves the view itself untouched.
 */
package com.synerex.manager.font_binding;

import android.util.Log;
import android.widget.TextView;

public class Bindings {
    public static void setFont(TextView view, String font)
    {
        Log.i("Bindings", "bindFont: " + font);
    }
}

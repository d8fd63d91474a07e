/*
 * Lazily created singleton, made without locking on the first getInstance call. addFont loads an
 * asset file through the application context and stores it under a name, replacing any earlier
 * font of that name.
 */
package com.synerex.manager.font_binding;

import android.graphics.Typeface;

import com.brarolia.livemap.ApplicationContextProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the app's assets, kept under the names they were added with.
 */
public class FontCache {
    private static FontCache instance;

    public static FontCache getInstance() {
        if (instance == null) {
            instance = new FontCache();
        }
        return instance;
    }

    private final Map<String, Typeface> fonts = new HashMap<>();

    public void addFont(String name, String assetFile) {
        fonts.put(name, Typeface.createFromAsset(ApplicationContextProvider.getAppContext().getAssets(), assetFile));
    }
}

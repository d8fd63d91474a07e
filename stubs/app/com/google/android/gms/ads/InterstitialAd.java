// Stand-in for the ad network's interstitial (an ad service, not rebuilt): it "loads" on the next
// main-looper turn, and show() records the ad unit as displayed and closes it again at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAd {
    /** Ad unit ids of the interstitials shown so far, oldest first. */
    public static final List<String> shownAdUnitIds = new ArrayList<String>();

    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Never fails here and notifies no listener, unlike the ad SDK, whose loads can fail.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            shownAdUnitIds.add(adUnitId);
            loaded = false;
        }
    }
}

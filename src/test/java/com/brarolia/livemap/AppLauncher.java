/*
 * A manual run rather than an assertion test. It starts the app through AppHost and keeps the main
 * looper turning for five real seconds so network replies arrive. Then it reports what a user
 * would see. printTexts walks the decor view tree, the markers are read from the map object, and
 * the decor view is drawn into a bitmap saved as PNG. Native graphics mode is what makes that
 * drawing produce real pixels.
 */
package com.brarolia.livemap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.synerex.sovi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app (not part of the default test run): mvn -B test -Dtest=AppLauncher
 * It starts the replacement server of the app's web services, lets the app run for a few seconds,
 * prints the texts on the screen and the map's markers, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        MainActivity activity = AppHost.start().get();
        // Five seconds of wall time, idling every 50 ms, lets worker-thread replies post back and
        // run.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            AppHost.idle();
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("=== Screen texts ===");
        printTexts(screen);
        // the map stand-in draws no markers: list those it holds
        ((SupportMapFragment) AppHost.pager(activity).mapFragment.getChildFragmentManager()
                .findFragmentById(R.id.map_fragment_map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                System.out.println("=== Map markers: " + map.getMarkers().size() + " ===");
                for (Marker marker : map.getMarkers()) {
                    System.out.println(marker.getPosition());
                }
            }
        });
        AppHost.idle();
        // The bitmap takes the decor view's laid-out size, so the whole window is captured.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== Screenshot: " + file.getAbsolutePath() + " ===");
    }

    private static void printTexts(View view) {
        // A hidden view is skipped along with its whole subtree, so only visible text prints,
        // parents before children.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

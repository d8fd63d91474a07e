/*
 * Checks that CustomCircularImageView falls back to a round text badge whenever it has no image,
 * and that setText never replaces a photo already set. Clearing the photo with null brings back a
 * badge holding the latest text.
 */
package com.synerex.manager.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.amulyakhare.textdrawable.TextDrawable;
import com.brarolia.livemap.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomCircularImageViewTest {

    @Test
    public void withoutAnImageItShowsTheBadgeAndALoadedPhotoStays() {
        CustomCircularImageView view = new CustomCircularImageView(AppHost.application());
        view.setText("AL");
        assertTrue(view.getDrawable() instanceof TextDrawable);
        assertEquals("AL", ((TextDrawable) view.getDrawable()).getText());
        // Setting null while the badge shows keeps the badge rather than leaving the view without
        // a drawable.
        view.setImageDrawable(null);
        assertEquals("AL", ((TextDrawable) view.getDrawable()).getText());

        // An 8x8 bitmap is enough to serve as a loaded photo.
        BitmapDrawable photo = new BitmapDrawable(AppHost.application().getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        view.setImageDrawable(photo);
        view.setText("CB");
        // Text set after the photo is remembered but not drawn; the photo stays in place.
        assertSame(photo, view.getDrawable());
        view.setImageDrawable(null);
        // Clearing the photo shows the badge with CB, the most recent text.
        assertEquals("CB", ((TextDrawable) view.getDrawable()).getText());
    }
}

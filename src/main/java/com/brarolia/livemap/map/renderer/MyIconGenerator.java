/*
 * Renders a view into a bitmap to use as a marker icon. Callers set the content view and a fill
 * colour first. makeIcon then measures and lays out the view off-screen, paints an oval of that
 * colour across the whole bitmap, and draws the view on top. The colour field starts at 0, which
 * is fully transparent, so no oval shows until setColor is called.
 */
package com.brarolia.livemap.map.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synerex.sovi.R;

/**
 * Draws its content view over a round shape of the set colour into a marker bitmap. The text of
 * makeIcon(String) goes into the content view's multi_profile_text view.
 */
public class MyIconGenerator {
    private View contentView;
    private int color;

    public MyIconGenerator(Context context) {
        // A bare View measures to zero, so until setContentView is called makeIcon returns a 1x1
        // bitmap.
        contentView = new View(context);
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Bitmap makeIcon(String text) {
        // If the content view has no view with this id, the text is dropped and the icon is drawn
        // unchanged.
        TextView textView = (TextView) contentView.findViewById(R.id.multi_profile_text);
        if (textView != null) {
            textView.setText(text);
        }
        return makeIcon();
    }

    public Bitmap makeIcon() {
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // Missing layout params, or a size that is not positive, lets the view choose its own
        // size. This covers MATCH_PARENT (-1) and WRAP_CONTENT (-2). A width of 48 is measured
        // exactly at 48.
        contentView.measure(measureSpec(params == null ? 0 : params.width), measureSpec(params == null ? 0 : params.height));
        // Bitmap.createBitmap rejects a zero size, hence the floor of 1.
        int width = Math.max(contentView.getMeasuredWidth(), 1);
        int height = Math.max(contentView.getMeasuredHeight(), 1);
        contentView.layout(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // The oval fills the bitmap, so a square view gets a circle and a wide one an ellipse. It
        // is drawn before the view so the view's content lies over it.
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        contentView.draw(canvas);
        return bitmap;
    }

    private static int measureSpec(int size) {
        return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}

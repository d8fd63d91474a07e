/*
 * A circular image view that falls back to a round text badge whenever it has no image. The badge
 * has white bold text on a fixed background color and uses the view's border width. setText
 * rebuilds the badge, but shows it only when the view has no drawable or already shows a badge, so
 * a real image is never replaced by text. setImageDrawable turns a null drawable into the badge,
 * building one from the current text if none exists yet.
 */
package com.synerex.manager.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.amulyakhare.textdrawable.TextDrawable;
import com.github.siyamed.shapeimageview.CircularImageView;

public class CustomCircularImageView extends CircularImageView {
    private static String TAG = CustomCircularImageView.class.getSimpleName();
    private String text = "";
    private TextDrawable textDrawable = null;
    private int textBackgroundColor = Color.parseColor("#fd6e28");

    public CustomCircularImageView(Context context) {
        super(context);
    }

    public CustomCircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setText(String text) {
        // Skips the rebuild when the text hasn't changed. The new badge is kept either way, for
        // use when the image is cleared later.
        if(!this.text.equals(text)) {
            this.text = text;
            textDrawable = createNewTextDrawable();
            if(getDrawable()==null || getDrawable() instanceof TextDrawable) {
                setImageDrawable(textDrawable);
            }
        }
    }

    /**
     * The border width is read when the badge is built, so a later border change shows only after
     * the next text change.
     */
    private TextDrawable createNewTextDrawable() {
        return TextDrawable.builder().beginConfig()
                .withBorder(getBorderWidth())
                .textColor(Color.WHITE)
                .bold()
                .endConfig()
                .buildRound(text, textBackgroundColor);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if(drawable!=null) {
            super.setImageDrawable(drawable);
        }else{
            if(textDrawable==null) {
                textDrawable = createNewTextDrawable();
            }
            super.setImageDrawable(textDrawable);
        }
    }
}

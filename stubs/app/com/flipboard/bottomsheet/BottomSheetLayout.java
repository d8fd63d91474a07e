// Replacement for the flipboard bottomsheet library (not served by Maven Central): a layout that
// shows one sheet view at its bottom over its content, dims the content while it shows (unless
// told not to), and tells its listeners when the sheet is dismissed.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetLayout extends FrameLayout {
    private final List<OnSheetDismissedListener> onSheetDismissedListeners = new ArrayList<OnSheetDismissedListener>();
    private final View dimView;
    private boolean shouldDimContentView = true;
    private View sheetView;

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimView = new View(context);
        dimView.setBackgroundColor(Color.argb(128, 0, 0, 0));
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
    }

    public void setShouldDimContentView(boolean shouldDimContentView) {
        this.shouldDimContentView = shouldDimContentView;
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        onSheetDismissedListeners.add(listener);
    }

    public void removeOnSheetDismissedListener(OnSheetDismissedListener listener) {
        onSheetDismissedListeners.remove(listener);
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    /** A sheet already showing is dismissed first. */
    public void showWithSheetView(View sheetView) {
        if (isSheetShowing()) {
            dismissSheet();
        }
        if (shouldDimContentView) {
            addView(dimView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        this.sheetView = sheetView;
        // Shown at once at full height, with no slide-in, peek state or dragging as in the
        // flipboard library.
        addView(sheetView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void dismissSheet() {
        if (!isSheetShowing()) {
            return;
        }
        // Removed at once; the library slides the sheet out before its listeners hear of it.
        removeView(sheetView);
        removeView(dimView);
        sheetView = null;
        for (OnSheetDismissedListener listener : new ArrayList<OnSheetDismissedListener>(onSheetDismissedListeners)) {
            listener.onDismissed(this);
        }
    }
}

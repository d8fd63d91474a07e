// Replacement for the flipboard bottomsheet library (not served by Maven Central).
package com.flipboard.bottomsheet;

public interface OnSheetDismissedListener {
    void onDismissed(BottomSheetLayout bottomSheetLayout);
}

/*
 * Keeps the first child of the activity's content view as tall as the window's visible frame. A
 * global-layout listener measures the visible rectangle after every layout pass. When that height
 * differs from the child's layout height, it sets the new height and requests another layout.
 */
package base;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In landscape the window does not resize for the soft keyboard, so a page's input field can end
 * up under it. adjustLayout keeps the content's height equal to the visible part of the window,
 * which keeps the focused input above the keyboard.
 */
public abstract class LayoutHelper {

    public static void adjustLayout(Activity activity) {
        final View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // With no child yet there is nothing to resize, so adjustLayout must be called after
        // setContentView or it does nothing.
        if (content == null) {
            return;
        }
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int height = visible.bottom - visible.top;
                ViewGroup.LayoutParams params = content.getLayoutParams();
                // Comparing first ends the cycle: requestLayout causes another global layout,
                // which finds the same height and stops. For example, a visible frame from 0 to
                // 720 gives 720, and a params height already at 720 is left alone. A zero height
                // is skipped.
                if (height > 0 && params.height != height) {
                    params.height = height;
                    content.requestLayout();
                }
            }
        });
    }
}

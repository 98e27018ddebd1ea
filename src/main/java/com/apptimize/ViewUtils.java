/*
 * Static helpers for Android views: finding root views, reading a root view's screen position and
 * reporting the visibility a view actually has on screen. findRootView handles a Dialog or a
 * PopupWindow and logs a warning with a fixed prefix, returning null, for any other object.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

public class ViewUtils {
    /**
     * Public and mutable; SourceHolder reads it and can flip it.
     */
    public static boolean debugFlag;

    private static final String tag = ViewUtils.class.getSimpleName();
    private static final String prefix = decode("");

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 119;
                    break;
                case 1:
                    mask = 104;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 13;
                    break;
                default:
                    mask = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public static View getRootView(Activity activity) {
        Window window = activity.getWindow();
        // Goes through the decor view, so the activity must already have a window.
        View decorView = window.getDecorView();
        return decorView.getRootView();
    }

    public static View findRootView(Object view) {
        if (view instanceof Dialog) {
            Dialog dialog = (Dialog) view;
            View dialogView = dialog.getWindow().getDecorView();
            return dialogView.getRootView();
        }

        if (view instanceof PopupWindow) {
            PopupWindow popup = (PopupWindow) view;
            // The popup must have a content view; an unset one is null and would throw here.
            return popup.getContentView().getRootView();
        }

        Logger.warning(tag, prefix + view);
        return null;
    }

    public static Point getScreenLocation(View view) {
        // Only a view that is its own root gets real screen coordinates, and any child view yields
        // (0, 0) rather than its own position. For example, a root view placed 63 pixels down
        // returns (0, 63), while a button inside it returns (0, 0).
        if (view == view.getRootView()) {
            int[] coords = new int[2];
            view.getLocationOnScreen(coords);
            return new Point(coords[0], coords[1]);
        }
        return new Point(0, 0);
    }

    // visibility of the view as shown: View.VISIBLE, INVISIBLE or GONE
    public static int describe(View view) {
        // GONE is checked first so it wins. Otherwise INVISIBLE is returned when the view's own
        // flag hides it or isShown is false because an ancestor is hidden or the view is detached.
        // For example, a VISIBLE child of an INVISIBLE parent reports INVISIBLE.
        if (view.getVisibility() == View.GONE) {
            return View.GONE;
        }
        return isHidden(view) || !view.isShown() ? View.INVISIBLE : View.VISIBLE;
    }

    public static boolean isHidden(View view) {
        // Looks only at the view's own flag and ignores its ancestors, unlike describe.
        return (view.getVisibility() == View.INVISIBLE)
                || (view.getVisibility() == View.GONE);
    }
}

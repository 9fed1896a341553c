package com.valvirio.android_googleplay.dq2_gp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Tracks the navigation bar height and the display cutout safe insets, and
 * exposes the bottom inset divided by the game's scale.
 *
 * When no cutout is reported the cutout insets stay 0.
 */
public class ScreenInsets {

    private static ScreenInsets instance = null;

    // Navigation bar height in physical pixels.
    private int navigationBarHeight = 0;

    // Display cutout safe insets in physical pixels.
    private int safeInsetTop = 0;
    private int safeInsetBottom = 0;

    // Divisor applied to the bottom inset.
    private float scale = 1.0f;

    // true when width / (height - navigation bar) exceeds 0.6666667; the navigation bar is then subtracted from the height.
    private boolean wideScreen = false;

    public static ScreenInsets getInstance() {
        // Created on first use and shared afterwards.
        if (instance == null) {
            instance = new ScreenInsets();
        }
        return instance;
    }

    /** Returns the bottom inset divided by the current scale. */
    public static int getScaledBottomInset() {
        ScreenInsets insets = getInstance();
        return insets.computeInset(insets.scale);
    }

    /** Subtracts the navigation bar from the given size in place when the screen is wide, and returns it. */
    public static Point adjustForNavigationBar(Point size) {
        return getInstance().subtractNavigationBar(size);
    }

    private int computeInset(float s) {
        // On a wide screen the bar was already taken off the height, so only the cutout is
        // counted. For example, bar 126, cutout 0 and scale 3 give 42.
        int n = wideScreen ? 0 : navigationBarHeight;
        // The int cast drops the fraction, so 127 / 3 gives 42.
        return (int) ((n + safeInsetBottom) / s);
    }

    private Point subtractNavigationBar(Point size) {
        // wideScreen changes only here, so computeInset uses the result of the last call. For
        // example, 2000×1080 with a 120 bar gives 2000/960 ≈ 2.08 and is wide, while 1080×2000
        // gives 1080/1880 ≈ 0.57 and is not.
        wideScreen = (float) size.x / (size.y - navigationBarHeight) > 0.6666667f;
        if (wideScreen) {
            // The Point passed in is changed in place.
            size.y -= navigationBarHeight;
        }
        return size;
    }

    public void setScale(float s) {
        scale = s;
    }

    public void applyInsets(Activity ac) {
        readNavigationBarHeight(ac);
        listenForCutout(ac);
    }

    public boolean isWideScreen() {
        return wideScreen;
    }

    // A navigation bar is assumed when the real display is larger than the usable area.
    private static boolean hasNavigationBar(Activity ac) {
        boolean result = false;
        // Below API 19 no bar is detected, so the height stays 0.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            Display display = ac.getWindowManager().getDefaultDisplay();
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            int mRealHeight = realMetrics.heightPixels;
            int mRealWidth = realMetrics.widthPixels;
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int mUsableHeight = metrics.heightPixels;
            int mUsableWidth = metrics.widthPixels;
            result = (mRealWidth - mUsableWidth) > 0 || (mRealHeight - mUsableHeight) > 0;
        }
        return result;
    }

    private void readNavigationBarHeight(Activity ac) {
        // Reset first, so a repeat call on a display without a bar does not keep an old height.
        navigationBarHeight = 0;
        if (hasNavigationBar(ac)) {
            Resources resources = ac.getResources();
            int resultId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the resource is not found, and the height then stays 0.
            if (resultId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resultId);
            }
        }
    }

    // Reads the cutout safe insets once, when the window insets are first applied.
    @TargetApi(28)
    private void listenForCutout(Activity ac) {
        if (android.os.Build.VERSION.SDK_INT < 28) {
            return;
        }
        final View root = ac.findViewById(android.R.id.content);
        root.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    safeInsetTop = cutout.getSafeInsetTop();
                    safeInsetBottom = cutout.getSafeInsetBottom();
                }
                // The listener removes itself, so later inset changes such as rotation do not
                // update these values.
                v.setOnApplyWindowInsetsListener(null);
                return insets;
            }
        });
    }

    public static void setFullscreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = activity.findViewById(android.R.id.content);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        enableCutoutMode(activity);
    }

    @TargetApi(28)
    private static void enableCutoutMode(Activity activity) {
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }

        Window wnd = activity.getWindow();
        WindowManager.LayoutParams lp = wnd.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        wnd.setAttributes(lp);
    }
}

/*
 * Holds the floating bubble's shared state for a GreetingService: the window manager, stored
 * preferences, a main-thread handler, pixel sizes, the theme, the bubble and menu views and the
 * bubble's window params. Touch and click listeners read and change these public fields directly.
 * It keeps refreshTask queued on the main handler while animating, and it builds themed TextViews
 * with variable-weight fonts cached by weight.
 */
package app.bubble;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renralio.car.GreetingService;

import java.util.HashMap;

import compat.PlatformCalls;
import tasks.BubbleRefresh;
import ranges.RangeUtils;

public final class BubbleManager {
    public final GreetingService service;
    public final WindowManager windowManager;
    public final SharedPreferences prefs;
    public final Handler handler;
    public final int bubbleSize;
    public final int margin;
    public final int bubbleFrameSize;
    public LookTheme theme;
    public PlayButtonView bubbleView;
    public FrameLayout menuView;
    public WindowManager.LayoutParams bubbleParams;
    public boolean animating;
    public long lastMenuCloseTime;
    public final int windowType;
    public final BubbleRefresh refreshTask;

    public BubbleManager(GreetingService greetingService) {
        this.service = greetingService;
        WindowManager systemService = (WindowManager) greetingService.getSystemService("window");
        this.windowManager = systemService;
        this.prefs = greetingService.getSharedPreferences("greeting", 0);
        this.handler = new Handler(Looper.getMainLooper());
        // Sizes are turned into pixels once, at the density at construction; the frame adds the
        // margin on both sides, so density 2 gives 136 + 2*20 = 176 px.
        this.bubbleSize = dpToPx(68);
        this.margin = dpToPx(10);
        this.bubbleFrameSize = this.bubbleSize + (this.margin * 2);
        this.theme = new LookTheme(greetingService);
        // TYPE_APPLICATION_OVERLAY is needed for overlays from API 26 on; older releases fall back
        // to TYPE_PHONE.
        this.windowType = Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        this.refreshTask = new BubbleRefresh(3, this);
    }

    /**
     * Lets the window go up to the margin off each edge, so only the margin, not the bubble
     * itself, can leave the screen. On a 720 px wide screen at density 2, x is kept within [-20,
     * 720-136-20 = 564]; Math.max keeps the range valid on a screen smaller than the bubble.
     */
    public final void clampToScreen(WindowManager.LayoutParams layoutParams) {
        DisplayMetrics displayMetrics = this.service.getResources().getDisplayMetrics();
        int margin = this.margin;
        int min = -margin;
        layoutParams.x = RangeUtils.clamp(layoutParams.x, min, Math.max(min, (displayMetrics.widthPixels - this.bubbleSize) - margin));
        layoutParams.y = RangeUtils.clamp(layoutParams.y, min, Math.max(min, (displayMetrics.heightPixels - this.bubbleSize) - margin));
    }

    /**
     * Always clears menuView, but records the close time only if a menu was showing;
     * BubbleDragListener ignores taps within 400 ms of that time. A failed removeView is
     * swallowed.
     */
    public final void removeMenu() {
        FrameLayout frameLayout = this.menuView;
        if (frameLayout != null) {
            try {
                this.windowManager.removeView(frameLayout);
            } catch (Throwable unused) {
            }
            this.lastMenuCloseTime = SystemClock.uptimeMillis();
        }
        this.menuView = null;
    }

    /**
     * Truncates toward zero: 10 dp at density 1.5 is 15 px, while 3 dp gives 4.5 and becomes 4.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * this.service.getResources().getDisplayMetrics().density);
    }

    /**
     * Closes the menu first and cancels any queued refresh before removing the bubble view;
     * bubbleParams is kept.
     */
    public final void removeBubble() {
        removeMenu();
        this.handler.removeCallbacks(this.refreshTask);
        PlayButtonView playButtonView = this.bubbleView;
        if (playButtonView != null) {
            try {
                this.windowManager.removeView(playButtonView);
            } catch (Throwable unused) {
            }
        }
        this.bubbleView = null;
    }

    public final void setAnimating(boolean animating) {
        this.animating = animating;
        // Callbacks are removed before posting, so at most one refresh is queued however often
        // this is called.
        this.handler.removeCallbacks(this.refreshTask);
        if (animating) this.handler.post(this.refreshTask);
        PlayButtonView playButtonView = this.bubbleView;
        if (playButtonView != null) {
            playButtonView.invalidate();
        }
    }

    public final TextView createText(String text, float sizeSp, int color, int weight) {
        TextView textView = new TextView(this.service);
        textView.setText(text);
        textView.setTextColor(color);
        // The size is in sp, so the text follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        LookTheme lookTheme = this.theme;
        // The font cache is static and keyed only by weight, so all instances share it and each
        // weight is built at most once.
        HashMap map = LookTheme.SHARED;
        Integer numValueOf = Integer.valueOf(weight);
        Object variable_font = map.get(numValueOf);
        if (variable_font == null) {
            // Font variation settings need API 26, so older releases always use the default
            // typeface.
            if (Build.VERSION.SDK_INT < 26) {
                variable_font = Typeface.DEFAULT;
            } else {
                try {
                    AssetManager assets = lookTheme.context.getAssets();
                    Typeface typefaceBuild = PlatformCalls.fontBuilder(assets).setFontVariationSettings("'wght' " + weight).build();
                    // A null build result or an exception also falls back to the default, and that
                    // fallback is cached, so a failed weight is not tried again.
                    if (typefaceBuild == null) {
                        typefaceBuild = Typeface.DEFAULT;
                    }
                    variable_font = typefaceBuild;
                } catch (Exception unused) {
                    variable_font = Typeface.DEFAULT;
                }
            }
            map.put(numValueOf, variable_font);
        }
        textView.setTypeface((Typeface) variable_font);
        textView.setIncludeFontPadding(false);
        return textView;
    }
}

/*
 * Handles touches on the floating bubble window. A drag moves the window and saves where it ends;
 * a plain tap stops playback, closes an open menu, or builds a popup window of greeting clips
 * placed beside the bubble. ACTION_DOWN records the start, ACTION_MOVE turns the gesture into a
 * drag once it passes a small threshold, and ACTION_UP acts on that flag. The tap branches depend
 * on BubbleManager's shared fields animating, menuView, lastMenuCloseTime and bubbleParams. A
 * popup that is shown is stored back in menuView, so a later tap or drag can remove it.
 */
package app.bubble;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renralio.car.GreetingService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import ranges.RangeUtils;

public final class BubbleDragListener implements View.OnTouchListener {
    /**
     * Layout params of the touched window; x and y are changed in place during a drag and passed
     * straight to updateViewLayout.
     */
    public final WindowManager.LayoutParams layoutParams;
    public final BubbleManager manager;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; each move is applied as an offset from
     * these, not from the previous move, so rounding errors do not add up.
     */
    public float touchDownRawX;
    public float touchDownRawY;
    /**
     * Window position at ACTION_DOWN, the base that the drag offsets are added to.
     */
    public int startX;
    public int startY;
    /**
     * Reset on every ACTION_DOWN and set by the first move beyond 4 dp; ACTION_UP uses it to tell
     * a drag from a tap.
     */
    public boolean dragging;

    public BubbleDragListener(BubbleManager manager, WindowManager.LayoutParams layoutParams) {
        this.manager = manager;
        this.layoutParams = layoutParams;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        BubbleManager manager = this.manager;
        WindowManager windowManager = manager.windowManager;
        GreetingService service = this.manager.service;
        // The masked action drops the pointer index, so events from a second finger do not match
        // the DOWN/UP cases.
        int action = event.getActionMasked();
        WindowManager.LayoutParams layoutParams = this.layoutParams;
        boolean handled = true;
        switch (action) {
            // Other actions, including cancel, are consumed without any effect.
            default: return handled;
            case MotionEvent.ACTION_DOWN: {
                this.startX = layoutParams.x;
                this.startY = layoutParams.y;
                this.touchDownRawX = event.getRawX();
                this.touchDownRawY = event.getRawY();
                this.dragging = false;
                return handled;
            }
            // The branches are checked in priority order: finish a drag, stop playback, close the
            // menu, then open the menu.
            case MotionEvent.ACTION_UP: {
                if (this.dragging) {
                    // Only a finished drag persists the position, read back from the same params
                    // that the moves updated.
                    this.manager.prefs.edit().putInt("bubble_x", layoutParams.x).putInt("bubble_y", layoutParams.y).apply();
                } else if (this.manager.animating) {
                    this.manager.removeMenu();
                    GreetingUtils.startServiceWithAction(service, "com.renralio.car.STOP", new ValueMapper(3));
                } else if (this.manager.menuView != null) {
                    this.manager.removeMenu();
                } else if (SystemClock.uptimeMillis() - this.manager.lastMenuCloseTime >= 400L) {
                    // Ignore taps that arrive right after the menu was closed
                    ClipStore store = new ClipStore((Context) service);
                    // Clips come from the store's lazily loaded list; each entry is cast to Clip,
                    // so the list must hold only Clip objects.
                    List value = (List) store.clips.get();
                    ArrayList displayClips = new ArrayList();
                    for (Object element : value) {
                        Clip clip = (Clip) element;
                        String slot = clip.slot;
                        int id = clip.id;
                        // A clip is listed only if its slot is not "boot", its id is not in the
                        // hidden shortcuts, and its file exists on disk; settings() is called
                        // again for each clip.
                        if (!slot.equals("boot") && !store.settings().hiddenShortcuts.contains(id) && store.clipFile(id).exists()) {
                            displayClips.add(element);
                        }
                    }
                    DisplayMetrics metrics = service.getResources().getDisplayMetrics();
                    // The padding goes around the panel inside the popup window, so the window is
                    // 32 dp wider and taller than the panel.
                    int outerPadding = manager.dpToPx(16);
                    // The panel is 300 dp wide but never wider than the screen minus 16 dp; at
                    // density 2 on a 560 px screen this gives min(600, 528) = 528 px.
                    int popupWidth = Math.min(manager.dpToPx(300), metrics.widthPixels - manager.dpToPx(16));
                    LinearLayout list2 = new LinearLayout((Context) service);
                    list2.setOrientation(LinearLayout.VERTICAL);
                    list2.setPadding(manager.dpToPx(8), 0, manager.dpToPx(8), manager.dpToPx(8));
                    // With nothing to show, a help text takes the place of the rows, but the popup
                    // still opens.
                    if (displayClips.isEmpty()) {
                        TextView empty = manager.createText("Chưa có lời chào \"Xuống xe\" / \"Bất kỳ\".\nMở App để Tải lại hoặc bật trong Cài đặt › Bubble nổi.", 13f, manager.theme.colorOf("m2"), 400);
                        empty.setPadding(manager.dpToPx(10), manager.dpToPx(4), manager.dpToPx(10), manager.dpToPx(8));
                        list2.addView(empty);
                    }
                    Iterator iterator = displayClips.iterator();
                    while (iterator.hasNext()) {
                        Object element = iterator.next();
                        Clip clip = (Clip) element;
                        // playingClip can be null, which means no row is marked as playing;
                        // otherwise it is compared with this clip's id.
                        boolean playing = service.playingClip == null ? false : service.playingClip == clip.id;
                        String title = clip.title;
                        LinearLayout info = new LinearLayout((Context) service);
                        info.setOrientation(LinearLayout.VERTICAL);
                        TextView name = manager.createText(title, 15f, manager.theme.colorOf("text"), 400);
                        name.setMaxLines(1);
                        name.setEllipsize(TextUtils.TruncateAt.END);
                        info.addView(name);
                        // The duration is added to the slot label only when it is positive, so
                        // clips with an unknown length show just the slot.
                        TextView sub = manager.createText(clip.durationMs > 0
                                ? clip.slotLabel() + " · " + clip.formatDuration()
                                : clip.slotLabel(),
                                11f,
                                manager.theme.colorOf("m3"),
                                400);
                        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        subParams.topMargin = manager.dpToPx(1);
                        info.addView(sub, subParams);
                        LinearLayout row = new LinearLayout((Context) service);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        row.setMinimumHeight(manager.dpToPx(58));
                        row.setPadding(manager.dpToPx(12), 0, manager.dpToPx(12), 0);
                        GradientDrawable rowBackground = new GradientDrawable();
                        // Color 0 leaves the row background transparent; only the playing clip
                        // gets the "a12" tint.
                        rowBackground.setColor(playing ? manager.theme.colorOf("a12") : 0);
                        rowBackground.setCornerRadius((float) manager.dpToPx(14));
                        ColorStateList rippleColor = ColorStateList.valueOf(manager.theme.colorOf("line12"));
                        // The white mask limits the ripple to the same 14 dp rounded shape as the
                        // background.
                        GradientDrawable rowMask = new GradientDrawable();
                        rowMask.setColor(-1);
                        rowMask.setCornerRadius((float) manager.dpToPx(14));
                        row.setBackground(new RippleDrawable(rippleColor, rowBackground, rowMask));
                        row.setContentDescription(title);
                        int clipId = clip.id;
                        LookTheme look = manager.theme;
                        JSONObject lookJson = look.look;
                        JSONObject clipIcons;
                        String iconName;
                        // The leading icon name is looked up under look JSON "clip_icons" by the
                        // clip id as a string. optString returns "" for a missing key, so the
                        // length check treats a missing entry like a missing object and leaves
                        // iconName null.
                        if (lookJson == null || (clipIcons = lookJson.optJSONObject("clip_icons")) == null
                                || (iconName = clipIcons.optString(String.valueOf(clipId))) == null || iconName.length() == 0) {
                            iconName = null;
                        }
                        // With no name or no bitmap, the row has no leading icon view at all, so
                        // the text starts at the row padding.
                        Bitmap iconBitmap = iconName != null ? look.iconBitmap(iconName) : null;
                        if (iconBitmap != null) {
                            ImageView icon = new ImageView((Context) service);
                            icon.setImageBitmap(iconBitmap);
                            icon.setImageTintList(ColorStateList.valueOf(manager.theme.colorOf("accent")));
                            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(manager.dpToPx(22),
                                    manager.dpToPx(22));
                            iconParams.setMarginEnd(manager.dpToPx(12));
                            row.addView(icon, iconParams);
                        }
                        // Zero width with weight 1 makes the text column take all space left
                        // between the icon and the play button.
                        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(0,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                1f);
                        infoParams.setMarginEnd(manager.dpToPx(8));
                        row.addView(info, infoParams);
                        LookTheme look2 = manager.theme;
                        // The trailing icon shows stop for the playing clip and play for the
                        // others; if the bitmap is missing, the empty view still takes 24 dp.
                        String iconName2 = playing ? "ui_stop" : "ui_play";
                        int iconColor = look2.colorOf("accent");
                        Bitmap playIcon = look2.iconBitmap(iconName2);
                        ImageView iconView = new ImageView((Context) service);
                        if (playIcon != null) {
                            iconView.setImageBitmap(playIcon);
                        }
                        iconView.setImageTintList(ColorStateList.valueOf(iconColor));
                        row.addView(iconView, new LinearLayout.LayoutParams(
                                    manager.dpToPx(24),
                                    manager.dpToPx(24)));
                        // A tap on a row goes to PlayClickListener with this clip; the row's look
                        // is fixed here and is not refreshed while the popup stays open.
                        row.setOnClickListener(new PlayClickListener(this.manager, clip));
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        rowParams.bottomMargin = manager.dpToPx(4);
                        list2.addView(row, rowParams);
                    }
                    ScrollView scrollView = new ScrollView((Context) service);
                    scrollView.setVerticalScrollBarEnabled(false);
                    scrollView.addView(list2);
                    // Measured at exactly popupWidth (0x40000000 is EXACTLY) with unlimited height
                    // (0 is UNSPECIFIED) to find the list's natural height.
                    list2.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, 0x40000000),
                            View.MeasureSpec.makeMeasureSpec(0, 0));
                    int listHeight = Math.min(
                            manager.dpToPx(360),
                            metrics.heightPixels - manager.dpToPx(100));
                    LinearLayout panel = new LinearLayout((Context) service);
                    panel.setOrientation(LinearLayout.VERTICAL);
                    GradientDrawable panelBackground = new GradientDrawable();
                    panelBackground.setColor(manager.theme.colorOf("raised"));
                    panelBackground.setCornerRadius((float) manager.dpToPx(22));
                    panelBackground.setStroke(manager.dpToPx(1), manager.theme.colorOf("line10"));
                    panel.setBackground(panelBackground);
                    panel.setElevation((float) manager.dpToPx(14));
                    panel.setClipToOutline(true);
                    LinearLayout brandText = new LinearLayout((Context) service);
                    brandText.setOrientation(LinearLayout.HORIZONTAL);
                    brandText.setGravity(Gravity.CENTER_VERTICAL);
                    // The mark bitmap can be null; the header then shows only the brand text.
                    Bitmap mark = (Bitmap) manager.theme.deferred.get();
                    if (mark != null) {
                        int size = manager.dpToPx(14);
                        ImageView image = new ImageView((Context) service);
                        image.setImageBitmap(mark);
                        // Scales the mark to 14 dp tall while keeping its aspect ratio; a 200×50
                        // bitmap at size 28 px becomes 200*28/50 = 112 px wide. Math.max avoids
                        // dividing by zero for a zero-height bitmap.
                        LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(
                                    mark.getWidth() * size / Math.max(1, mark.getHeight()),
                                    size);
                        markParams.setMarginEnd(manager.dpToPx(8));
                        brandText.addView(image, markParams);
                    }
                    TextView brand = manager.createText("GREETING CAR", 11f, manager.theme.colorOf("accent"), 500);
                    brand.setLetterSpacing(0.24f);
                    brandText.addView(brand);
                    LinearLayout headerText = new LinearLayout((Context) service);
                    headerText.setOrientation(LinearLayout.VERTICAL);
                    headerText.addView(brandText);
                    String lookLabel = manager.theme.label();
                    // An empty theme label counts as none, so no empty second line is added to the
                    // header.
                    if (lookLabel.length() <= 0) {
                        lookLabel = null;
                    }
                    if (lookLabel != null) {
                        TextView name2 = manager.createText(lookLabel, 12f, manager.theme.colorOf("m3"), 400);
                        name2.setMaxLines(1);
                        name2.setEllipsize(TextUtils.TruncateAt.END);
                        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        labelParams.topMargin = manager.dpToPx(1);
                        headerText.addView(name2, labelParams);
                    }
                    FrameLayout appButton = new FrameLayout((Context) service);
                    GradientDrawable appBackground = new GradientDrawable();
                    appBackground.setColor(manager.theme.colorOf("line06"));
                    appBackground.setCornerRadius((float) manager.dpToPx(12));
                    ColorStateList appRipple = ColorStateList.valueOf(manager.theme.colorOf("line12"));
                    GradientDrawable appMask = new GradientDrawable();
                    appMask.setColor(-1);
                    appMask.setCornerRadius((float) manager.dpToPx(12));
                    appButton.setBackground(new RippleDrawable(appRipple, appBackground, appMask));
                    appButton.setContentDescription("Mở App");
                    int appColor = manager.theme.colorOf("text");
                    Bitmap appIcon = manager.theme.iconBitmap("ui_open");
                    ImageView app2 = new ImageView((Context) service);
                    if (appIcon != null) {
                        app2.setImageBitmap(appIcon);
                    }
                    app2.setImageTintList(ColorStateList.valueOf(appColor));
                    appButton.addView(app2, new FrameLayout.LayoutParams(
                                manager.dpToPx(22),
                                manager.dpToPx(22),
                                Gravity.CENTER));
                    appButton.setOnClickListener(new RouteClickListener(this.manager, 1));
                    LinearLayout header = new LinearLayout((Context) service);
                    header.setOrientation(LinearLayout.HORIZONTAL);
                    header.setGravity(Gravity.CENTER_VERTICAL);
                    header.setPadding(manager.dpToPx(18), manager.dpToPx(12), manager.dpToPx(12), manager.dpToPx(10));
                    LinearLayout.LayoutParams headerTextParams = new LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                1f);
                    headerTextParams.setMarginEnd(manager.dpToPx(10));
                    header.addView(headerText, headerTextParams);
                    header.addView(appButton, new LinearLayout.LayoutParams(
                                manager.dpToPx(44),
                                manager.dpToPx(44)));
                    panel.addView(header, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                    panel.addView(scrollView, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                Math.min(list2.getMeasuredHeight(), listHeight)));
                    FrameLayout popupRoot = new FrameLayout((Context) service);
                    popupRoot.setPadding(outerPadding, outerPadding, outerPadding, outerPadding);
                    popupRoot.setClipToPadding(false);
                    popupRoot.addView(panel, new FrameLayout.LayoutParams(
                                popupWidth,
                                FrameLayout.LayoutParams.WRAP_CONTENT));
                    // The root includes the transparent padding around the panel, so taps in that
                    // margin reach this listener rather than the panel.
                    popupRoot.setOnClickListener(new RouteClickListener(this.manager, 0));
                    popupRoot.setOnTouchListener(new PressTouchListener(this.manager));
                    // Measured at its exact padded width and at most the screen height (0x80000000
                    // is AT_MOST); subtracting the padding again gives the panel's own height.
                    popupRoot.measure(View.MeasureSpec.makeMeasureSpec(outerPadding * 2 + popupWidth, 0x40000000),
                            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, 0x80000000));
                    int popupHeight = popupRoot.getMeasuredHeight() - outerPadding * 2;
                    WindowManager.LayoutParams bubble = manager.bubbleParams;
                    // Without bubble params there is nothing to place the popup next to, so the
                    // built views are dropped and the tap is just consumed.
                    if (bubble == null) {
                        return true;
                    }
                    // Adding the margin turns the bubble window's position into the position of
                    // the visible bubble inside it.
                    int bubbleX = bubble.x + manager.margin;
                    int bubbleY = bubble.y + manager.margin;
                    // Open the menu on the side of the bubble that has more room
                    int popupX = bubbleX + manager.bubbleSize / 2 > metrics.widthPixels / 2
                            ? bubbleX - manager.dpToPx(8) - popupWidth
                            : bubbleX + manager.bubbleSize + manager.dpToPx(8);
                    // Keeps the popup 8 dp inside both side edges. At density 2 on a 720 px screen
                    // with bubble.x = 10: bubbleX = 30, and its centre 98 is left of 360, so
                    // popupX = 30+136+16 = 182, clamped to at most 720-600-16 = 104. Math.max
                    // keeps the upper bound no lower than the lower bound when the popup is almost
                    // as wide as the screen.
                    popupX = RangeUtils.clamp(popupX,
                            manager.dpToPx(8),
                            Math.max(manager.dpToPx(8),
                                    metrics.widthPixels - popupWidth - manager.dpToPx(8)));
                    // Starts 40 dp above the bubble's top and is clamped so the panel's bottom
                    // stays at least 8 dp above the screen edge.
                    int popupY = RangeUtils.clamp(bubbleY - manager.dpToPx(40),
                            manager.dpToPx(8),
                            Math.max(manager.dpToPx(8),
                                    metrics.heightPixels - popupHeight - manager.dpToPx(8)));
                    // The window includes the outer padding. Not focusable, so it does not take
                    // key focus; no layout limits, so it is not pushed back on screen; watch
                    // outside touch, so touches outside the popup are reported to it.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(popupWidth + outerPadding * 2,
                            popupHeight + outerPadding * 2,
                            manager.windowType,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                            PixelFormat.TRANSLUCENT);
                    // 0x800033 is TOP | START, so x and y are measured from the top-left corner.
                    params.gravity = 0x800033;
                    // Subtracting the padding places the panel itself, not the padded window, at
                    // popupX and popupY.
                    params.x = popupX - outerPadding;
                    params.y = popupY - outerPadding;
                    try {
                        windowManager.addView(popupRoot, params);
                        // menuView is set only after addView succeeds; on failure it stays as it
                        // was and the error is only logged.
                        manager.menuView = popupRoot;
                    } catch (Exception exception) {
                        String message = "Không mở được menu bubble: " + exception.getMessage();
                        GreetingUtils.instance.log(service, "error", message);
                    }
                }
                return handled;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - this.touchDownRawX;
                float dy = event.getRawY() - this.touchDownRawY;
                // A drag starts once either axis moves more than 4 dp (8 px at density 2); an open
                // menu is closed then, because it would no longer sit next to the bubble.
                if (!this.dragging && (Math.abs(dx) > manager.dpToPx(4) || Math.abs(dy) > manager.dpToPx(4))) {
                    this.dragging = true;
                    manager.removeMenu();
                }
                if (this.dragging) {
                    layoutParams.x = this.startX + (int) dx;
                    layoutParams.y = this.startY + (int) dy;
                    // The offset position is clamped before it is applied, so the bubble cannot be
                    // dragged past the margin off any edge.
                    manager.clampToScreen(layoutParams);
                    try {
                        // An update failure is swallowed; the next move tries again with the
                        // updated params.
                        windowManager.updateViewLayout(v, layoutParams);
                    } catch (Throwable ignored) {
                    }
                }
                return handled;
            }
        }
    }
}

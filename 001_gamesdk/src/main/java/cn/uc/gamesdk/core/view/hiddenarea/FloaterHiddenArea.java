/*
 * Builds the drop zone shown at the bottom of the screen while the floater is dragged. attach must
 * run first: it fixes the config, using built-in defaults when none is given, and the window
 * params. It then builds an icon-over-text column and adds it to the window already GONE. showAt
 * and show toggle visibility; highlight and unhighlight swap the icon and text colour.
 * computeBounds gives the rectangle the caller tests against. dismiss removes the view on the main
 * thread.
 */
package cn.uc.gamesdk.core.view.hiddenarea;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.ViewUtil;
import cn.uc.gamesdk.lib.config.floater.model.HiddenAreaConfig;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.DensityUtil;

/***
 * 拖动悬浮窗时显示在底部的隐藏区域，拖到此处即可隐藏悬浮窗
 */

public class FloaterHiddenArea {

    private static final String TAG = "UCFloaterHiddenArea";

    private ImageView iconView = null;
    private TextView textView = null;
    private LinearLayout container = null;
    private boolean shown = false;
    private boolean highlighted = false;

    private WindowManager windowManager;
    /**
     * One shared object: layoutAt writes into it and returns it, so every caller sees the latest x
     * and y.
     */
    private LayoutParams layoutParams;
    private Drawable inactiveDrawable;
    private Drawable activeDrawable;
    private HiddenAreaConfig config;
    private Activity activity;

    /**
     * Mutates layoutParams rather than building a new one.
     */
    private LayoutParams layoutAt(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        return layoutParams;
    }

    @TargetApi(11)
    private void disableGpu(View view) {
        // From API 11 on, a hardware-accelerated view is moved to a software layer. Any failure is
        // only logged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            try {
                if (view.isHardwareAccelerated()) {
                    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.error(TAG, "disableGPU",
                        "unknown", "",
                        e, 2, "core_4.0.0.5");
            }
        }
    }

    private void createView() {
        LinearLayout.LayoutParams llp;
        ViewGroup.LayoutParams vgp;

        // container
        vgp = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        container = new LinearLayout(activity);
        container.setLayoutParams(vgp);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        container.setBackgroundDrawable(ViewUtil.loadNinePatch(config.getBackgroundPath()));

        // icon
        iconView = new ImageView(activity);
        // Icon size, text margins and text size come from the config in dip and are converted to
        // pixels here.
        llp = new LinearLayout.LayoutParams(ViewUtil.dipToPx(config.getIconWidth()), ViewUtil.dipToPx(config.getIconHeight()));
        iconView.setLayoutParams(llp);
        iconView.setBackgroundDrawable(ViewUtil.loadDrawable(config.getIconPath()));

        // text
        textView = new TextView(activity);
        textView.setText(config.getText());
        textView.setTextColor(Color.parseColor(config.getTextColor()));
        textView.setTextSize(DensityUtil.pxToSp(activity, DensityUtil.dipToPx(activity, config.getTextSize())));
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(0,ViewUtil.dipToPx(config.getTextMarginTop()),0, ViewUtil.dipToPx(config.getTextMarginBottom()));
        textView.setLayoutParams(llp);

        container.addView(iconView);
        container.addView(textView);

        disableGpu(container);

        // The view is added hidden at (0, 0). From then on showAt only flips visibility instead of
        // adding it again.
        container.setVisibility(View.GONE);
        windowManager.addView(container, layoutAt(0, 0));
    }

    /**
     * Removes the view if it is shown or still sitting hidden in the window. After this container
     * is null, so showAt or highlight must not be called again without a new attach; a second
     * dismiss does nothing.
     */
    private void removeFromWindow() {
        // The visibility check makes a view that was never shown still get removed.
        if (container != null && (shown || container.getVisibility() == View.GONE)) {
            windowManager.removeViewImmediate(container);
            container = null;
            shown = false;
        }
    }

    /**
     * The highlight drawable is loaded on first use and cached. The flag makes repeated calls
     * during a drag do nothing after the first.
     */
    protected void highlight() {
        if (!highlighted) {
            highlighted = true;
            if (activeDrawable == null) {
                activeDrawable = ViewUtil.loadDrawable(config.getHighlightIconPath());
            }
            iconView.setBackgroundDrawable(activeDrawable);
            textView.setTextColor(Color.parseColor(config.getHighlightTextColor()));
        }
    }

    /**
     * flag true makes the area visible and false hides it with GONE, leaving it attached for the
     * next drag. The coordinates are used only when the container is not already GONE.
     */
    public void showAt(int aX, int aY, boolean flag) {
        if (flag) {
            if (!shown) {
                if (container.getVisibility() == View.GONE) {
                    container.setVisibility(View.VISIBLE);
                } else {
                    layoutParams = layoutAt(aX, aY);
                    windowManager.addView(container, layoutParams);
                }
                shown = true;
            }
        } else {
            if (shown) {
                container.setVisibility(View.GONE);
                shown = false;
            }
        }

    }

    public void attach(Activity activity, HiddenAreaConfig config) {
        this.activity = activity;
        if (config == null) {
            // Defaults used when no config is passed, including the prompt text that is shown.
            this.config = new HiddenAreaConfig("", 160, 90, 41, 41,
                    "", "", "拖到此处隐藏", 41, 41,
                    "#ffffff", "#ff8800", 16);
        } else {
            this.config = config;
        }
        // GlobalVars.context is filled in only if empty, so other code using it also has a
        // context.
        if (GlobalVars.context == null) {
            GlobalVars.context = activity.getApplicationContext();
        }
        windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        int flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE;
        // The window spans the full width at the bottom and is neither focusable nor touchable, so
        // the drag's touches pass through to the floater.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION, flags, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        createView();
    }

    public void show(boolean flag) {
        showAt(0, 0, flag);

    }

    /**
     * Returns left, right, top and bottom in pixels, centred across the width, with the bottom
     * edge mainBundry above the screen bottom. Example: screen 1080×1920, area 480×270 px,
     * mainBundry 100. Left = 300, right = 780, bottom = 1820, top = 1550.
     */
    protected int[] computeBounds(int screenWidth, int screenHeight, int mainBundry) {
        int bundries[] = new int[4];
        int hiddenWidth = ViewUtil.dipToPx(config.getAreaWidth());
        int hiddenHeight = ViewUtil.dipToPx(config.getAreaHeight());
        bundries[0] = (screenWidth - hiddenWidth) / 2;
        bundries[1] = bundries[0] + hiddenWidth;
        bundries[3] = screenHeight - mainBundry;
        bundries[2] = bundries[3] - hiddenHeight;
        return bundries;
    }

    protected void unhighlight() {
        if (highlighted) {
            highlighted = false;
            if (inactiveDrawable == null) {
                inactiveDrawable = ViewUtil.loadDrawable(config.getIconPath());
            }
            iconView.setBackgroundDrawable(inactiveDrawable);
            textView.setTextColor(Color.parseColor(config.getTextColor()));
        }
    }

    public synchronized void dismiss() {
        // WindowManager removal has to happen on the main thread, so calls from other threads are
        // posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeFromWindow();
        } else {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                public void run() {
                    removeFromWindow();
                }
            });
        }
    }

}

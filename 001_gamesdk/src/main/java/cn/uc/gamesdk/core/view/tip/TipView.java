/*
 * Abstract banner shown at the top of the screen as its own WindowManager window. Subclasses build
 * the content in initContent, setting messageView, and restyle it in refresh. show sets the text
 * at once, but adds the window in a Runnable on the main-thread handler. That Runnable marks it
 * shown and makes it TipManager's current tip. hide removes it later on the main thread, while
 * destroy removes it at once. destroy also clears tipView, after which no add path runs again.
 */
package cn.uc.gamesdk.core.view.tip;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.tips.manager.TipManager;
import cn.uc.gamesdk.core.view.ViewUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;

public abstract class TipView extends LinearLayout {

    protected final String backgroundPath = "conf/tipsBackground.9.png";
    private static final String TAG = "UCTip";
    /**
     * Bound to the main Looper, so window changes posted from any thread run on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Points at this view until destroy sets it to null; every add and remove path checks it.
     */
    private TipView tipView = null;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Set true only inside the posted Runnable. It stays false from the show call until the main
     * thread has added the window.
     */
    private boolean shown = false;
    protected TextView messageView;

    @TargetApi(11)
    private void disableGpu(Canvas canvas) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            try {
                // Switches to a software layer the first time a hardware-accelerated canvas is
                // seen. Failures are only logged.
                if (canvas.isHardwareAccelerated()) {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.error(TAG, "disableGPU",
                        "unknown", "", e,
                        2, "core_4.0.0.5");
            }
        }
    }

    /***
     * 构造函数
     * <p>
     * 创建WindowManager
     */
    public TipView(Context context, int type) {
        super(context);
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setBackgroundDrawable(ViewUtil.loadNinePatch(this.backgroundPath));
        this.setGravity(Gravity.CENTER_VERTICAL);
        // GlobalVars.context must already be set when a tip is constructed.
        this.windowManager = (WindowManager) GlobalVars.context
                .getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.gravity = Gravity.CENTER | Gravity.TOP;
        this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.type = type;
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        // Called from the superclass constructor, so subclass field initialisers have not run yet.
        // messageView must be created here for show and setMessage to do anything.
        this.initContent();
        this.tipView = this;
    }

    /*
     * 创建tip的内容View
     */
    protected abstract void initContent();

    /***
     * 设置文字信息并显示tip
     *
     * @param msg
     */
    public synchronized void show(SpannableString msg) {

        this.refresh();

        if (this.messageView != null) {
            this.messageView.setText(msg);
            this.handler.post(new Runnable() {

                @Override
                public void run() {
                    // shown is checked on the main thread, so several show calls queued before it
                    // runs add the window only once.
                    if (!TipView.this.shown && TipView.this.tipView != null) {
                        TipView.this.windowManager.addView(TipView.this.tipView,
                                TipView.this.layoutParams);
                        TipView.this.shown = true;
                        TipManager.setCurrentTip(TipView.this.tipView);

                    }

                }
            });
        }
    }

    /***
     * 设置文字信息并显示tip
     *
     * @param msg
     */
    public synchronized void show(String msg) {

        this.refresh();

        if (this.messageView != null) {
            this.messageView.setText(msg);
            this.handler.post(new Runnable() {

                @Override
                public void run() {
                    if (!TipView.this.shown && TipView.this.tipView != null) {
                        TipView.this.windowManager.addView(TipView.this.tipView,
                                TipView.this.layoutParams);
                        TipView.this.shown = true;
                        Logger.debug(TAG, "show", "Tips will show");
                        TipManager.setCurrentTip(TipView.this.tipView);
                    }

                }
            });
        }
    }

    /*
     * 刷新内容View，配置变化时也会调用
     */
    protected abstract void refresh();

    /*
     * 动态更新tip的文字内容
     */
    public synchronized void setMessage(SpannableString msg) {
        Logger.debug(TAG, "setMessage", "msg = " + msg);
        // While not shown the message is dropped, not kept for a later show.
        if (this.shown) {
            if (this.messageView != null) {
                this.refresh();
                this.messageView.setText(msg);
            }
        }
    }

    /*
     * 动态更新tip的文字内容
     */
    public synchronized void setMessage(String msg) {
        Logger.debug(TAG, "setMessage", "msg = " + msg);
        if (this.shown) {
            if (this.messageView != null) {
                this.refresh();
                this.messageView.setText(msg);
            }
        }
    }

    /*
     * 销毁代码的view的方法
     */
    @SuppressWarnings("deprecation")
    public synchronized void destroy() {
        if (this.tipView != null) {
            Logger.debug(TAG, "destroy", "将要停止_ucTip的显示 ");
            // Unlike hide, this removes the window at once on the calling thread. It also clears
            // TipManager's current tip whether or not it pointed at this view.
            if (this.shown) {
                if (this.tipView != null) {
                    this.windowManager.removeView(this.tipView);
                    this.shown = false;
                }
            }
            this.tipView = null;
            TipManager.setCurrentTip(null);
        }

    }

    /*
     * 手动将view放入窗口
     */
    public synchronized void addToWindow() {
        // Same add as show but without new text and without registering with TipManager.
        if (this.tipView != null) {

            this.refresh();
            this.handler.post(new Runnable() {

                @Override
                public void run() {
                    if (!TipView.this.shown && TipView.this.tipView != null) {
                        TipView.this.windowManager.addView(TipView.this.tipView,
                                TipView.this.layoutParams);
                        TipView.this.shown = true;

                    }
                }
            });
        }
    }

    /*
     * 判断是否显示了tip
     */
    public synchronized boolean isTipShown() {
        return this.shown;
    }

    /*
     * 从窗口删除view
     */
    public synchronized void hide() {
        if (this.tipView != null) {
            // Removal is posted, so isTipShown stays true until the main thread runs it.
            // TipManager keeps this tip as current.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (TipView.this.shown) {
                        if (TipView.this.tipView != null) {
                            TipView.this.windowManager.removeView(TipView.this.tipView);
                            TipView.this.shown = false;
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // refresh is deferred to the main thread and skipped if initContent set no messageView.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (TipView.this.messageView != null) {
                    TipView.this.refresh();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs before every draw, so the layer switch happens from the first frame drawn.
        this.disableGpu(canvas);
        super.onDraw(canvas);
    }

}

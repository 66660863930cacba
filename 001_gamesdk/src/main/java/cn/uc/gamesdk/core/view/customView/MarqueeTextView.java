/*
 * Shows one line of text that scrolls sideways for as long as it has text. Each setText measures
 * the text, moves the scroll start to minus half the display width and makes sure a ScrollThread
 * is running. Every 50 ms the thread moves one pixel and posts scrollTo to the Looper of the
 * thread that started it. Once past the text width it wraps back to the view's own width. While no
 * click listener is set, it also makes the enclosing FloatWindowLayout window ignore touches.
 * Clicks reach a listener only through onTouchEvent, which fires on ACTION_UP.
 */
package cn.uc.gamesdk.core.view.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.TextView;

import cn.uc.gamesdk.core.floatwindow.layout.FloatWindowLayout;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;

/**
 * 跑马灯效果的TextView
 * <p>
 * 文字在后台线程的驱动下持续横向滚动，滚动到尾部后从头开始
 * <p/>
 */
public class MarqueeTextView extends TextView {
    /**
     * Created in init but started only by setText, and replaced whenever the old thread has
     * finished or the view is detached.
     */
    private ScrollThread scrollThread = null;
    private int textWidth;
    /**
     * Written by the scroll thread and reset by setText on another thread, hence volatile; it is
     * the x passed to scrollTo.
     */
    private volatile int currentScrollX;// 当前滚动的位置
    private boolean init = false;
    private View.OnClickListener mOnClickListener;

    public MarqueeTextView(Context context) {
        super(context);
        this.init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    /**
     * The start is negative so the text begins off to the right. On a display 1080 px wide it
     * starts at -540, pushing the text 540 px right before it moves in.
     */
    private void measureTextWidth() {
        Paint paint = this.getPaint();
        String str = this.getText().toString();
        this.textWidth = (int) paint.measureText(str);
        this.currentScrollX = -((WindowManager) this
                .getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth() / 2;
    }

    @SuppressWarnings("deprecation")
    private synchronized void init() {
        if (!this.init) {
            this.setClickable(true);
            this.setSingleLine(true);
            this.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            this.setFocusable(true);
            this.scrollThread = new ScrollThread();
            this.init = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only clears the loop flag; the thread exits after its current 50 ms sleep. A new thread
        // waits for the next text.
        this.scrollThread.stopScroll();
        this.scrollThread = new ScrollThread();
        super.onDetachedFromWindow();
    }

    @SuppressWarnings("ClickableViewAccessibility")
    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener this returns false and never calls super, so the touch is left to the
        // views below. With one, the whole gesture is consumed and only the final ACTION_UP
        // triggers onClick.
        boolean ret = false;
        if (this.mOnClickListener != null) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                this.mOnClickListener.onClick(this);
            }
            ret = true;
        }
        return ret;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Kept here rather than passed to super: onTouchEvent reads it for clicks, and the scroll
        // thread reads it to decide whether to make the float window untouchable.
        this.mOnClickListener = l;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Measure first so the scroll loop uses the new width. startScroll runs only once; later
        // texts reuse the running thread, or replace one that ended on an empty text.
        super.setText(text, type);
        this.measureTextWidth();
        // scrollThread is still null while the TextView constructor runs setText, before init, so
        // that call only measures.
        if (this.scrollThread != null) {
            // A Thread cannot be started twice, so a finished one is replaced before startScroll.
            if (this.scrollThread.getState() == Thread.State.TERMINATED) {
                this.scrollThread = new ScrollThread();
            }
            this.scrollThread.startScroll();
        }
    }

    private class ScrollThread extends Thread {
        private static final String CLASS_NAME = "ScrollThread";
        private Handler handler = null;
        private volatile boolean isStart = false;
        private boolean hasChangeType = false;

        /**
         * Walks up the ViewParent chain to the nearest FloatWindowLayout. Because replace calls it
         * on every tick, a view without one logs this error every 50 ms.
         */
        private ViewGroup findParentGroup(View view) {
            ViewParent result = view.getParent();
            while (result != null) {
                if (result instanceof FloatWindowLayout) {
                    break;
                } else {
                    result = result.getParent();
                }
            }
            if (result != null) {
                return (FloatWindowLayout) result;
            } else {
                Logger.error(CLASS_NAME,
                        "findParentGroup",
                        "resource", "找不到父类容器", null,
                        2,
                        "core_4.0.0.5");
                return null;
            }
        }

        /**
         * Runs once at most, since hasChangeType is set only after a parent with a window token is
         * found; until then each tick tries again. The flags assignment replaces all of the
         * window's flags with these two. The layout update and view setters are posted to the
         * handler so they run on the view's thread.
         */
        private synchronized void replace() {
            ViewGroup group;
            if (!this.hasChangeType) {
                if (MarqueeTextView.this.mOnClickListener == null) {

                    group = findParentGroup(MarqueeTextView.this);
                    if (group != null && group.getWindowToken() != null) {
                        this.hasChangeType = true;
                        final WindowManager wm = (WindowManager) GlobalVars.context
                                .getSystemService(Context.WINDOW_SERVICE);
                        final WindowManager.LayoutParams params = (WindowManager.LayoutParams) group
                                .getLayoutParams();
                        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                wm.updateViewLayout(group, params);
                                MarqueeTextView.this.setClickable(true);
                                MarqueeTextView.this.setSingleLine(true);
                                MarqueeTextView.this.setFocusable(true);
                            }
                        });

                    }

                }
            }
        }

        /**
         * Both scroll calls go through the handler because scrollTo must run on the view's thread,
         * not this one.
         */
        private void scrollAction(final int x, final int y) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    MarqueeTextView.this.scrollTo(x, y);
                }
            });
        }

        @Override
        public void run() {

            // Stops when stopScroll clears isStart, or when the text is empty and measures under 1
            // px.
            while (this.isStart
                    && (MarqueeTextView.this.textWidth >= 1 || !TextUtils
                    .isEmpty(MarqueeTextView.this.getText()))) {

                // 当前滚动的x轴位置
                MarqueeTextView.this.currentScrollX = MarqueeTextView.this.currentScrollX + 1;
                this.scrollAction(MarqueeTextView.this.currentScrollX, 0);
                // 当TextView的内容滚动到尾部时
                if (MarqueeTextView.this.currentScrollX >= MarqueeTextView.this.textWidth) {
                    // 则再次从头部开始滚动
                    MarqueeTextView.this.currentScrollX = -MarqueeTextView.this
                            .getWidth();
                    this.scrollAction(MarqueeTextView.this.currentScrollX, 0);
                }
                this.replace();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt does not end the loop; only isStart or empty text does.
                    e.printStackTrace();
                }
            }

        }

        public void startScroll() {
            if (!this.isStart) {
                this.isStart = true;
                // The handler binds to the caller's Looper, so startScroll must be called from a
                // thread that has one, normally the UI thread through setText.
                this.handler = new Handler(Looper.myLooper());
                this.start();
            }

        }

        public void stopScroll() {
            this.isStart = false;
        }

    }
}

/*
 * A plain FrameLayout used as the float window's root.
 */
package cn.uc.gamesdk.core.floatwindow.layout;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 悬浮窗的根布局
 */
public class FloatWindowLayout extends FrameLayout {

    public FloatWindowLayout(Context context) {
        super(context);
    }
}

/*
 * A tip holding a single white, centred TextView. initContent creates the view and adds it, and
 * refresh sizes it from the current display: full screen width less 10 dip on each side, 10 dip
 * padding and 14 sp text.
 */
package cn.uc.gamesdk.core.view.tip;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.lib.util.DensityUtil;

/**
 * 只有一行文字的tip
 */
public class TextTipView extends TipView {
    private static final int TEXT_SIZE_SP = 14;
    private static final int PADDING_DIP = 10;

    public TextTipView(Context context, int type) {
        super(context, type);
    }

    @Override
    protected void initContent() {
        messageView = new TextView(getContext());
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView);
    }

    // 按当前屏幕宽度与密度设定文字区域的大小
    @Override
    protected void refresh() {
        int padding = DensityUtil.dipToPx(getContext(), PADDING_DIP);
        // The width is read on each refresh. For example, a 1080 px screen at density 3 gives
        // padding 30 px and width 1080 − 60 = 1020 px.
        int width = getResources().getDisplayMetrics().widthPixels - 2 * padding;
        // setTextSize with a single float treats the value as sp, so the text scales with the
        // user's font setting.
        messageView.setTextSize(TEXT_SIZE_SP);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setLayoutParams(new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}

/*
 * Keeps the tip view now on screen in one static field, written under the class lock.
 */
package cn.uc.gamesdk.core.tips.manager;

import cn.uc.gamesdk.core.view.tip.TipView;

/**
 * 当前显示在屏幕上的tip
 */
public class TipManager {
    private static TipView currentTip;

    public static synchronized void setCurrentTip(TipView tip) {
        currentTip = tip;
    }
}

package cn.uc.gamesdk.core.common;

import cn.uc.gamesdk.lib.consts.UCOrientation;

/**
 * Settings of the SDK's resources that the game hands in before init.
 */
public class Resources {
    /** The game's screen orientation; the loaded resources depend on it. */
    public static UCOrientation screenOrientation = UCOrientation.PORTRAIT;
}

package cn.uc.gamesdk.lib.consts;

/**
 * The game's screen orientation.
 */
public enum UCOrientation {
	/**
	 * There are two values only; no value stands for an unset orientation.
	 */
	PORTRAIT, LANDSCAPE
}

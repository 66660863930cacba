package cn.uc.gamesdk.lib.global;

/**
 * A result handed back with its code.
 */
public interface UniversalCallback<T> {
	/**
	 * ConfigUpdater passes 0 with the data on success, or the failure code with null.
	 */
	void callback(Integer code, T result);
}

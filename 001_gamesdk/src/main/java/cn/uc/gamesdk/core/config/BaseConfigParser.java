/*
 * Opens a config stream, preferring an override file under the app's files dir over the bundled
 * asset.
 */
package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 配置文件解析的基类：配置先从应用files目录下读取，没有时读SDK的asset
 */
public abstract class BaseConfigParser {
	private static final String TAG = "BaseConfigParser";

	/**
	 * 打开配置
	 * 
	 * @param filePath
	 *            files目录下的相对路径
	 * @param assetPath
	 *            asset路径
	 * @return 配置的输入流；两处都没有时返回null
	 */
	protected InputStream openConfigStream(String filePath, String assetPath) {
		// Needs GlobalVars.context set before any parser runs.
		File file = new File(GlobalVars.context.getFilesDir(), filePath);
		try {
			if (file.isFile()) {
				return new FileInputStream(file);
			}
			return GlobalVars.context.getAssets().open(assetPath);
		} catch (Exception e) {
			Logger.warn(TAG, "openConfigStream", "没有配置" + filePath + ": " + e);
			return null;
		}
	}
}

/*
 * Loads the SDK server service configuration as a JSON array from the stream that openConfigStream
 * returns for the file and asset paths. Read and parse failures are logged and yield null. A
 * non-null stream is closed in every case, and a close failure is only logged as a warning.
 */
package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class SdkServiceConfigParser extends BaseConfigParser
{

	private static final String TAG = "SdkServiceServiceConfigParser";

	public static final String CONFIG_PATH = "conf/sdkServer_service_config.json";

	public static final String ASSET_CONFIG_PATH = "ucgamesdk/config/sdkServer_service_config.json";

	// 获取配置文件
	public JSONArray loadServiceConfig()
	{
		// Stays null unless the text parses as a JSON array, so callers must handle a null result.
		JSONArray configParam = null;
		InputStream is = null;
		try
		{
			is = openConfigStream(CONFIG_PATH, ASSET_CONFIG_PATH);
			String configStr = StreamUtil.readToString(is);
			configParam = new JSONArray(configStr);
		}
		catch (IOException e)
		{
			Logger.error(TAG, "parseConfig", "io",
					"读取sdkServer_service_config.json文件失败", e, 3,
					"core_4.0.0.5");
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "parseConfig", "json",
					"将sdkServer_service_config.json文件内容转化为JSON数组时失败", e, 3,
					"core_4.0.0.5");
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					Logger.warn(TAG, "parseConfig", "关闭文件输入流时失败");
				}
			}
		}
		return configParam;
	}
}

/*
 * Lazily loads and caches the service config array, and reloads it when GlobalVars.context
 * changes.
 */
package cn.uc.gamesdk.core.init;

import android.content.Context;

import cn.uc.gamesdk.core.config.SdkServiceConfigParser;
import cn.uc.gamesdk.lib.global.GlobalVars;

import org.json.JSONArray;

/**
 * sdkServer_service_config.json的内容（各service需加密的字段），读取一次后缓存
 */
public class ServiceConfig {

	private static JSONArray serviceConfig;
	/** 缓存所属的应用，换了应用时重新读取 */
	private static Context loadedFor;

	/** 配置数组；读取失败时为空数组 */
	public static synchronized JSONArray getServiceConfig() {
		// Reference comparison: any different context object triggers a reload.
		if (serviceConfig == null || loadedFor != GlobalVars.context) {
			JSONArray config = new SdkServiceConfigParser().loadServiceConfig();
			// A null load gives an empty array, so callers never get null.
			serviceConfig = config == null ? new JSONArray() : config;
			loadedFor = GlobalVars.context;
		}
		return serviceConfig;
	}
}

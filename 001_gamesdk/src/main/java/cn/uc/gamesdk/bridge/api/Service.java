package cn.uc.gamesdk.bridge.api;

import org.json.JSONObject;

/**
 * 页面可调用的服务基类，由ServiceContext按名称注册并设置ctx
 */
public abstract class Service {

	/** 服务所在的页面宿主 */
	protected ServiceContext ctx;

	/**
	 * 执行页面请求的动作
	 * 
	 * @param action
	 *            动作名
	 * @param paramObj
	 *            页面传来的参数
	 * @param callbackId
	 *            页面回调ID，异步结果用它回传
	 * @return 动作结果；NO_RESULT且keepCallback时由服务稍后自行回传
	 */
	public abstract ServiceResult execute(String action, JSONObject paramObj, String callbackId);

	/**
	 * 动作是否在调用线程上立即执行并直接返回结果
	 */
	public abstract boolean isSynch(String action);
}

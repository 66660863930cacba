/*
 * Queues per-service request data in a lazily created singleton, sends it all in one "mcs.combine"
 * call, and caches each returned JSON sub-object as a Response under its key. Callers add entries
 * with addParam, then call syncCombine, then read results with takeResult; clear drops both the
 * queued params and the cached results.
 */
package cn.uc.gamesdk.lib.multirequest;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.RequestItem;
import cn.uc.gamesdk.lib.multirequest.params.RequestParams;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiRequest {
	private static final String TAG = "MultiRequest";
	private static MultiRequest instance = null;
	private RequestParams params = null;
	private HashMap<String, Response> results = null;
	private MultiRequest(){
		
	}
	public static MultiRequest getInstance(){
		if(instance == null){
			instance = new MultiRequest();
		}
		return instance;
	}
	
	/**
	 * Returns null when the key is absent or nothing is cached, and resets an empty map to null.
	 * With removeFromList true the entry is removed, so a second call for that key returns null.
	 */
	public Response takeResult(String key,boolean removeFromList){
		Response result = null;
		if(results == null || results.size() == 0){
			results = null;
		}else {
			if(results.containsKey(key)){
				result = removeFromList ? results.remove(key) : results.get(key);
			}
		}
		return result;
	}
	
	public void addParam(String serviceName,RequestItem requestItem){
		if(params == null){
			params = new RequestParams();
		}
		params.put(serviceName,requestItem.toRequestData());
	}
	
	// Sends all queued params as one combined request and stores each sub-response by its key
	public boolean syncCombine(){
		Response response = RequestSender.send(null, "mcs.combine", params, "lib_4.0.0.5");
		if(response.isSuccess()){
			if(results == null){
				results = new HashMap<String,Response>();
			}
			JSONObject jobj = response.getData();
			JSONObject item;
			// Each top-level key becomes one entry, and entries cached earlier stay unless the
			// same key overwrites them. A value that is not a JSON object has its stack trace
			// printed and is skipped, while the other keys are still stored.
			Iterator<String> it = jobj.keys();
			String key;
			while(it.hasNext()){
				key = it.next();
				try {
					item = jobj.getJSONObject(key);
					results.put(key, new Response(key,item.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else {
			int code = response.getCode();
			switch(code){
			case 10:
				Logger.error(TAG,"syncRequest","请求参数错误");
				break;
			case 25:
				Logger.error(TAG,"syncRequest","请求服务超过限制");
				break;
			default:
				Logger.error(TAG,"syncRequest","多接口合并请求失败");
				break;
			}
			// On failure, any results cached by earlier calls are discarded, but params stay
			// queued.
			results = null;
		}
		return response.isSuccess();
	}
	
	public void clear(){
		if(results != null){
			results.clear();
		}
		results = null;
		params = null;
	}
	
}

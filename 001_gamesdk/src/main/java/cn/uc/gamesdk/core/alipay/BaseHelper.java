/*
 * Parses Alipay result strings of key={value} items into a JSON object of strings.
 */
package cn.uc.gamesdk.core.alipay;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝结果处理
 */
public class BaseHelper {

	/**
	 * 把"k={v};k2={v2}"格式的字符串转为JSON对象，值两侧的花括号去掉
	 * 
	 * @param src
	 *            原字符串
	 * @param split
	 *            各项的分隔符
	 * @return 转换结果；src为空时返回null
	 */
	public static JSONObject string2JSON(String src, String split) {
		if (src == null || src.length() == 0) {
			return null;
		}
		JSONObject json = new JSONObject();
		try {
			// Pattern.quote makes split a literal separator, so characters like "|" don't act as
			// regex.
			for (String item : src.split(Pattern.quote(split))) {
				int pos = item.indexOf('=');
				// Items with no "=" or with an empty key are skipped.
				if (pos <= 0) {
					continue;
				}
				String value = item.substring(pos + 1);
				// e.g. resultStatus={9000} gives "9000"; braces are removed only when both are
				// present.
				if (value.startsWith("{") && value.endsWith("}")) {
					value = value.substring(1, value.length() - 1);
				}
				json.put(item.substring(0, pos).trim(), value);
			}
		} catch (JSONException e) {
			return null;
		}
		return json;
	}
}

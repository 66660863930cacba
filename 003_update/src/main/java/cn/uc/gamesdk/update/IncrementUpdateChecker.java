/*
 * Checks whether an incremental resource update exists: it validates three resource fields from
 * the incoming Bundle, sends them to the server's "update.increment.check" service, and wraps the
 * outcome in a Bundle holding a "status" int and an optional "data" Bundle. Status -1 means an
 * input was missing, 1 means success with the resource type, URL and version, and otherwise the
 * response's own code is passed through.
 */
package cn.uc.gamesdk.update;

import android.os.Bundle;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.multirequest.RequestSender;
import cn.uc.gamesdk.lib.multirequest.Response;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONObject;

public class IncrementUpdateChecker {
    private static final String TAG = "IncrementUpdateCheck";

    /**
     * The "data" entry is null on every path except success, so readers must check it before use.
     */
    private static final Bundle buildResult(int code, Bundle data) {
        Bundle result = new Bundle();
        result.putInt("status", code);
        result.putBundle("data", data);
        return result;
    }

    public static Bundle checkUpdate(Bundle params) {
        String currResource = params.getString("currResource");
        String currResourceVer = params.getString("currResourceVer");
        String upResource = params.getString("upResource");
        Bundle result;
        // If any of the three values is judged empty by StringUtils, no request is sent and status
        // is -1.
        if (StringUtils.isEmpty(currResourceVer) || StringUtils.isEmpty(currResource)
                || StringUtils.isEmpty(upResource)) {
            result = buildResult(-1, null);
        } else {
            IncrementCheckRequest request = new IncrementCheckRequest();
            request.setCurrResource(currResource);
            request.setCurrResourceVer(currResourceVer);
            request.setUpResource(upResource);
            Logger.debug(TAG, "checkUpdate",
                    "检查下载－请求sdkserver,service=update.increment.check的data数据"
                            + request.toRequestData().toString());
            Response response = RequestSender.send("update.increment.check", request,
                    "update_4.0.0.5");
            Logger.debug(TAG, "checkUpdate", "检查下载－请求sdkserver,service=update.increment.check的响应="
                    + response.getResponseText());
            if (response.isSuccess()) {
                JSONObject resultJSONObject = response.getData();
                // Absent fields fall back to resourceType 1 and empty strings, so a successful
                // data Bundle always holds all three keys.
                int resourceType = resultJSONObject.optInt("resourceType", 1);
                String resourceUrl = resultJSONObject.optString("resourceUrl", "");
                String resourceVer = resultJSONObject.optString("resourceVer", "");
                Bundle data = new Bundle();
                data.putInt("resourceType", resourceType);
                data.putString("resourceUrl", resourceUrl);
                data.putString("resourceVer", resourceVer);
                result = buildResult(1, data);
            } else {
                // The failure status is whatever code the response carries, with no data attached.
                result = buildResult(response.getCode(), null);
            }
        }
        return result;
    }

}

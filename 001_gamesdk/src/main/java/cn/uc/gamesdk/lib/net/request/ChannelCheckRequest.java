/*
 * Carries the device ids for a channel check: callers fill the four fields through the setters,
 * then toRequestData adds them to the object the superclass builds.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.model.RequestItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of system.channel.check: the device's ids.
 */
public class ChannelCheckRequest extends RequestItem {
	private String deviceId;
	private String mac;
	private String osId;
	private String installId;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setOsId(String osId) {
		this.osId = osId;
	}

	public void setInstallId(String installId) {
		this.installId = installId;
	}

	@Override
	public JSONObject toRequestData() {
		// Extends the superclass object so its common fields stay; an id never set is put as null,
		// which org.json treats as removing that key.
		JSONObject data = super.toRequestData();
		try {
			data.put("deviceId", deviceId);
			data.put("mac", mac);
			data.put("osId", osId);
			data.put("installId", installId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}

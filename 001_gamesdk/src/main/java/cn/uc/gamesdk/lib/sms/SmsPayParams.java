/*
 * Plain bean for the inputs of an SMS-based game payment: two delays, login, download and referrer
 * URLs, a user agent, the IMEI and IMSI, and a pay key. It has no logic; every field stays null or
 * 0 until its setter is called, and no unit for the delays is set here.
 */
package cn.uc.gamesdk.lib.sms;

/**
 * 移动游戏短信支付的参数
 */
public class SmsPayParams {
	private int delayDown;
	private int delayLogin;
	private String loginUrl;
	private String downUrl;
	private String referUrl;
	private String ua;
	private String imei;
	private String imsi;
	private String payKey;

	public int getDelayDown() {
		return delayDown;
	}

	public void setDelayDown(int delayDown) {
		this.delayDown = delayDown;
	}

	public int getDelayLogin() {
		return delayLogin;
	}

	public void setDelayLogin(int delayLogin) {
		this.delayLogin = delayLogin;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getReferUrl() {
		return referUrl;
	}

	public void setReferUrl(String referUrl) {
		this.referUrl = referUrl;
	}

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getPayKey() {
		return payKey;
	}

	public void setPayKey(String payKey) {
		this.payKey = payKey;
	}
}

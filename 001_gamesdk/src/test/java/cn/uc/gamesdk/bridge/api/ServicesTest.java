/*
 * Runs the page services end to end under Robolectric. A stub SDK server starts once for the
 * class; before each test, GlobalVars is pointed at it and a fresh ServiceContext activity is
 * built, and actions are then called through exec. Synchronous results are read from exec's return
 * value, asynchronous ones from the javascript callback the page later loads into its WebView. The
 * last test checks which actions are synchronous, plus parsing and IMSI rules the services rest
 * on.
 */
package cn.uc.gamesdk.bridge.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import cn.uc.gamesdk.core.alipay.BaseHelper;
import cn.uc.gamesdk.core.init.CmccPayTask;
import cn.uc.gamesdk.core.init.PayManager;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.PaymentInfo;
import cn.uc.gamesdk.lib.pay.PayResult;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.service.PayService;
import cn.uc.gamesdk.service.PhoneService;
import cn.uc.gamesdk.service.SdkServerService;

import com.alipay.sdk.app.PayTask;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import stubs.server.SdkServerStub;

/** The page services as a page calls them through ServiceContext.exec, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * Static and shared by every test, so its recorded requests pile up; tests use the newest
	 * entries or compare counts taken just before.
	 */
	static SdkServerStub server;
	Application app;
	ServiceContext page;

	@BeforeClass
	public static void startServer() throws Exception {
		server = SdkServerStub.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		// Reset for each test, because the services read the context and server URL from these
		// globals.
		GlobalVars.context = app = RuntimeEnvironment.getApplication();
		GlobalVars.serverUrl = server.getUrl();
		page = Robolectric.setupActivity(ServiceContext.class);
	}

	/** A synchronous action: the result exec returns. */
	JSONObject call(String service, String action, String args) throws Exception {
		return new JSONObject(page.exec(service, action, args, "cb"));
	}

	/** The result the page's callback gets, posted later as javascript. */
	JSONObject await(String service, String action, String args) throws Exception {
		// Loading a blank page first means a callback URL left by an earlier call cannot be taken
		// for this one's.
		page.webView.loadUrl("about:blank");
		page.exec(service, action, args, "cb");
		// Polls up to 1000 times, 10 ms apart (about 10 s), draining the main looper each round so
		// results posted from worker threads reach the WebView.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String js = shadowOf(page.webView).getLastLoadedUrl();
			if (js.startsWith("javascript:sdkBridge.callbackSuccess(\"cb\",")) {
				// Keeps the text from the first ",{" up to the last ')', which is the JSON
				// argument of callbackSuccess("cb",{...}); error results come back through this
				// same callback with status ERROR.
				return new JSONObject(js.substring(js.indexOf(",{") + 1, js.lastIndexOf(')')));
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no callback");
	}

	static JSONObject data(JSONObject result) throws Exception {
		assertEquals("OK", result.getString("status"));
		// Unwraps a success: status OK, then the data inside message, the shape
		// toWrapSuccessResult builds.
		return result.getJSONObject("message").getJSONObject("data");
	}

	ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void getPaymentInfo() throws Exception {
		GlobalVars.paymentInfo = new PaymentInfo();
		GlobalVars.paymentInfo.setAmount(12.345f);
		GlobalVars.paymentInfo.setRoleId("r1");
		JSONObject info = data(call("PayService", "getPaymentInfo", null));
		// With a delta of 0, this requires the float 12.345f to come back as exactly 12.35,
		// rounded to two decimals.
		assertEquals(12.35, info.getDouble("amount"), 0);
		assertEquals("r1", info.getString("roleId"));
	}

	@Test
	public void payNotifyCpTellsTheGame() throws Exception {
		final Object[] got = new Object[2];
		// The lambda records the code and PayResult handed to the game, so the asserts can check
		// how the call's JSON fields map onto PayResult.
		PayManager.setPayCallback((code, result) -> { got[0] = code; got[1] = result; });
		call("PayService", "payNotifyCp", "{orderId:'o1',orderAmount:6.5,payWay:3,payWayName:'card',code:0}");
		assertEquals(0, got[0]);
		assertEquals("o1", ((PayResult) got[1]).getOrderId());
		assertEquals(6.5f, ((PayResult) got[1]).getOrderAmount(), 0);
	}

	@Test
	public void exitSdkFinishesThePage() throws Exception {
		call("PayService", "exitSdk", null);
		assertTrue(page.isFinishing());
	}

	@Test
	public void cmccPaySendsAnSms() throws Exception {
		CmccPayTask.setServiceNumber("10080");
		GlobalVars.paymentInfo = new PaymentInfo();
		GlobalVars.paymentInfo.setTransactionNumCP("t1");
		GlobalVars.gameName = "G";
		// Code 1 inside message marks success; the SMS goes to the set service number with text
		// amount#transaction#gameName, here 6#t1#G.
		assertEquals(1, await("PayService", "cmccPay", "{payAmount:6}").getJSONObject("message").getInt("code"));
		assertEquals("10080", lastSms().getDestinationAddress());
		assertEquals("6#t1#G", lastSms().getText());
	}

	@Test
	public void cmccGamePayFallsBackToStoredImsi() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("46000123");
		String order = "{payUrl:'" + server.getUrl() + "',orderAmount:5,tradeId:'t',payKey:";
		// The first order runs while the SIM reports an IMSI; the second runs after it reports
		// none, so the stored value must be used.
		await("PayService", "cmccGamePay", order + "'k1'}");
		shadowOf(tm).setSubscriberId(null);
		await("PayService", "cmccGamePay", order + "'k2'}");
		List<JSONObject> requests = server.getRequests();
		// Only the newest request the shared stub recorded is checked.
		JSONObject posted = requests.get(requests.size() - 1);
		assertEquals("pay.cmcc.game", posted.getString("service"));
		posted = posted.getJSONObject("data");
		assertEquals("46000123", posted.getString("imsi"));
		assertEquals("k1", posted.getString("payKey"));
		assertEquals(1, posted.getInt("smsEnabled"));
		// The domain is the host of payUrl, which here is the stub's address.
		assertEquals("127.0.0.1", posted.getString("domain"));
	}

	@Test
	public void cmccGamePayFromLocalPageWithMalformedUrlIsAnError() throws Exception {
		// Counted before the call, because the shared stub also holds orders from other tests.
		int orders = Collections.frequency(server.getServices(), "pay.cmcc.game");
		JSONObject result = await("PayService", "cmccGamePay", "{payUrl:'pay here',orderAmount:5,tradeId:'t',payKey:'k'}");
		assertEquals("ERROR", result.getString("status"));
		// A payUrl that is not a URL fails before any order is posted: the error has an empty
		// message and the count is unchanged.
		assertEquals("", result.getString("message"));
		assertEquals(orders, Collections.frequency(server.getServices(), "pay.cmcc.game"));
	}

	@Test
	public void alipayUnpaidUnlessTheTestPays() throws Exception {
		JSONObject result = data(await("PayService", "alixPay", "{payInfo:'a=1'}"));
		// Unless setPaid is called, the stubbed PayTask reports 6001, and the raw result string
		// comes back next to the parsed status.
		assertEquals("6001", result.getString("resultStatus"));
		assertTrue(result.getString("rawResult").startsWith("resultStatus={6001};"));
		PayTask.setPaid(true);
		// try/finally resets the static flag so later tests again see an unpaid PayTask.
		try {
			result = data(await("PayService", "simpleAlipay", "{payInfo:'a=1'}"));
		} finally {
			PayTask.setPaid(false);
		}
		assertEquals("9000", result.getString("resultStatus"));
	}

	@Test
	public void aesEncryptAndSupports() throws Exception {
		String key = "0123456789abcdef";
		String text = data(call("PayService", "aesEncrypt", "{key:'" + key + "',plaintext:'hi'}")).getString("ciphertext");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Decrypting with the same 16-byte key, also used as the IV, under AES/CBC/PKCS5 shows the
		// scheme aesEncrypt uses.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(key.getBytes()));
		assertEquals("hi", new String(cipher.doFinal(Base64.decode(text, 0)), "UTF-8"));
		// A 5-byte key gives an error result instead of an exception.
		JSONObject bad = call("PayService", "aesEncrypt", "{key:'short',plaintext:'hi'}");
		assertEquals("ERROR", bad.getString("status"));
		assertEquals("key格式不对", bad.getString("message"));
		// getSupports returns the pay methods in this exact order as a JSON array string.
		assertEquals("[\"simpleAlipay\",\"alixPay\",\"cmccPay\",\"aesEncrypt\"]",
				call("PayService", "getSupports", null).getJSONObject("message").getString("data"));
	}

	@Test
	public void smsSendMessage() throws Exception {
		String sms = "{dstAddr:'10010',text:'hello'}";
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
		assertEquals("OK", call("PhoneService", "smsSendMessage", sms).getString("status"));
		assertEquals("hello", lastSms().getText());
		shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
		assertEquals("应用程序没有发送短信的权限", call("PhoneService", "smsSendMessage", sms).getString("message"));
		// Permission is still denied here, yet the SIM message is returned, so the SIM check runs
		// before the permission check.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals("SIM卡不可用", call("PhoneService", "smsSendMessage", sms).getString("message"));
	}

	@Test
	public void callSdkServer() throws Exception {
		File conf = new File(app.getFilesDir(), "conf/sdkServer_service_config.json");
		conf.getParentFile().mkdirs();
		FileWriter out = new FileWriter(conf);
		// Marks which fields the service secures: password with securityFmt 1 and pin with
		// securityFmt 2.
		out.write("[{service:'account.login',fields:[{name:'password',securityFmt:1},{name:'pin',securityFmt:2}]}]");
		out.close();
		server.echo("account.login");
		server.echo("account.check");
		String login = "{service:'account.login',data:{password:'secret',pin:'1234'}}";

		JSONObject reply = data(await("SdkServerService", "callSdkServer", login));
		// The reply holds password as plain "secret" while the posted data did not, and the pin
		// comes back as the fixed digest string expected for securityFmt 2.
		assertEquals("secret", reply.getString("password"));
		assertEquals("81dc9bdb52d04dc20036dbd8313ed055", reply.getString("pin"));
		// The sid in the reply becomes the current session id.
		assertEquals(reply.getString("sid"), GlobalVars.currentSid);
		List<JSONObject> requests = server.getRequests();
		assertNotEquals("secret", requests.get(requests.size() - 1).getJSONObject("data").getString("password"));

		// After a single 133 failure, the service fetches a new key through system.key.get and
		// sends the login once more, as the last three service names show.
		server.failOnceWith133();
		assertEquals("secret", data(await("SdkServerService", "callSdkServer", login)).getString("password"));
		List<String> services = server.getServices();
		assertEquals("[account.login, system.key.get, account.login]",
				services.subList(services.size() - 3, services.size()).toString());

		JSONObject unchecked = await("SdkServerService", "callSdkServer", "{service:'account.check',data:{password:'x'}}");
		assertEquals("验证失败，请重新输入密码！", unchecked.getString("message"));
	}

	@Test
	public void rules() {
		// isSynch decides whether exec returns the result directly or the page waits for a
		// javascript callback; these lists fix that split for each action.
		PayService pay = new PayService();
		for (String action : new String[] { "cmccPay", "cmccGamePay", "alixPay" }) {
			assertFalse(pay.isSynch(action));
		}
		for (String action : new String[] { "getPaymentInfo", "payNotifyCp", "exitSdk", "aesEncrypt", "getSupports",
				"simpleAlipay" }) {
			assertTrue(pay.isSynch(action));
		}
		assertTrue(new PhoneService().isSynch("smsSendMessage"));
		assertFalse(new SdkServerService().isSynch("callSdkServer"));

		JSONObject json = BaseHelper.string2JSON("resultStatus={9000};memo={};result={a=1&b=\"2\"}", ";");
		// string2JSON splits on the separator and keeps the text inside each pair of braces, so an
		// empty memo becomes "" and inner quotes survive, escaped.
		assertEquals("{\"resultStatus\":\"9000\",\"memo\":\"\",\"result\":\"a=1&b=\\\"2\\\"\"}", json.toString());
		// Empty input gives null, not an empty object.
		assertNull(BaseHelper.string2JSON("", ";"));

		// Two of the tested prefixes are accepted; the third, and null, are rejected.
		assertTrue(StringUtils.isCmccImsi("460071234") && StringUtils.isCmccImsi("460021234"));
		assertFalse(StringUtils.isCmccImsi("460011234") || StringUtils.isCmccImsi(null));
	}
}

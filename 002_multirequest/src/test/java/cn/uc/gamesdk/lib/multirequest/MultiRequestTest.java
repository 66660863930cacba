/*
 * Tests MultiRequest batching against a local SdkServerStub. Params added under service names go
 * out together in one "mcs.combine" call, and their results are then taken one by one by service
 * name. Each test starts a new stub, points GlobalVars.serverUrl at it, clears the shared
 * singleton and adds one update.increment.check param, so UP is always the first entry of the
 * batch.
 */
package cn.uc.gamesdk.lib.multirequest;

import static org.junit.Assert.*;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.model.RequestItem;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SdkServerStub;

@RunWith(RobolectricTestRunner.class)
public class MultiRequestTest {
	private static final String UP = "update.increment.check";
	private final MultiRequest multi = MultiRequest.getInstance();
	private SdkServerStub server;

	@Before
	public void start() throws Exception {
		server = SdkServerStub.start();
		server.setLatestResource("ui", 2, "3", "u");
		GlobalVars.serverUrl = server.getUrl();
		// The instance is shared across tests, so its params and results from the previous test
		// are dropped here.
		multi.clear();
		multi.addParam(UP, new RequestItem() {
			@Override
			public JSONObject toRequestData() {
				return new JSONObject(Map.of("upResource", "ui", "currResourceVer", "1"));
			}
		});
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void twoServicesGoInOneCombineAndAreTakenByKey() {
		multi.addParam("x.y", new RequestItem());
		assertTrue(multi.syncCombine());
		assertEquals(Arrays.asList("mcs.combine", UP, "x.y"), server.getServices());
		// With false the result stays in place, and with true it is removed, as the next two
		// asserts show.
		Response r = multi.takeResult(UP, false);
		assertEquals("3", r.getData().optString("resourceVer"));
		assertSame(r, multi.takeResult(UP, true));
		assertNull(multi.takeResult(UP, false));
		// A service the stub doesn't know still gets its own Response, with the stub's
		// UNKNOWN_SERVICE code, and the batch as a whole still succeeds.
		assertEquals(SdkServerStub.UNKNOWN_SERVICE, multi.takeResult("x.y", true).getCode());
	}

	@Test
	public void failedCombineDropsAllResults() {
		assertTrue(multi.syncCombine());
		server.stop();
		// Once the server has stopped, the second combine returns false and also drops the results
		// of the first one.
		assertFalse(multi.syncCombine());
		assertNull(multi.takeResult(UP, false));
	}

	@Test
	public void clearStartsNewBatch() throws Exception {
		assertTrue(multi.syncCombine());
		multi.clear();
		assertNull(multi.takeResult(UP, false));
		multi.addParam("x.y", new RequestItem());
		assertTrue(multi.syncCombine());
		// The stub records each combine call followed by the services it carried, so two batches
		// of one service each give four entries.
		assertEquals(Arrays.asList("mcs.combine", UP, "mcs.combine", "x.y"), server.getServices());
	}

	@Test
	public void downServerGivesIoError() {
		server.stop();
		// With nothing listening, the refused connection comes back as IO_ERROR, which is -3.
		assertEquals(-3, RequestSender.send(UP, new RequestItem(), "v").getCode());
	}
}

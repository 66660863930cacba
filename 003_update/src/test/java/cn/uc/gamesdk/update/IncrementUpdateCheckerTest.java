/*
 * Tests IncrementUpdateChecker.checkUpdate. It takes a Bundle with currResource, currResourceVer
 * and upResource, and returns a Bundle with an int "status" and, on success, a "data" Bundle. A
 * local SdkServerStub acts as the SDK server and offers resource "ui" at version "1.10", type 2,
 * with a download url.
 */
package cn.uc.gamesdk.update;

import static org.junit.Assert.*;

import android.os.Bundle;

import cn.uc.gamesdk.lib.global.GlobalVars;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SdkServerStub;

@RunWith(RobolectricTestRunner.class)
public class IncrementUpdateCheckerTest {
    private SdkServerStub server;

    @Before
    public void start() throws Exception {
        server = SdkServerStub.start();
        // The test at 1.9 expects an update even though "1.9" ranks above "1.10" as text, so
        // versions must be compared part by part.
        server.setLatestResource("ui", 2, "1.10", "http://127.0.0.1/ui.zip");
        GlobalVars.serverUrl = server.getUrl();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static Bundle check(String ver) {
        Bundle params = new Bundle();
        params.putString("currResource", "base");
        params.putString("currResourceVer", ver);
        params.putString("upResource", "ui");
        return IncrementUpdateChecker.checkUpdate(params);
    }

    @Test
    public void newerVersionGivesTypeUrlAndVersion() {
        Bundle result = check("1.9");
        assertEquals(1, result.getInt("status"));
        Bundle data = result.getBundle("data");
        assertEquals(2, data.getInt("resourceType"));
        assertEquals("http://127.0.0.1/ui.zip", data.getString("resourceUrl"));
        assertEquals("1.10", data.getString("resourceVer"));
        // The first recorded request shows that the Bundle's currResource reached the server
        // inside the data object.
        assertEquals("base", server.getRequests().get(0).optJSONObject("data").optString("currResource"));
    }

    @Test
    public void emptyInputGivesMinusOneAndNoRequest() {
        Bundle result = check("");
        // An empty version gives status -1 before anything is sent, so the stub records no
        // request.
        assertEquals(-1, result.getInt("status"));
        assertNull(result.getBundle("data"));
        assertTrue(server.getRequests().isEmpty());
    }

    @Test
    public void serverFailureCodePassesThroughWithNoData() {
        Bundle result = check("1.10");
        // When the current version equals the latest one, the stub's NO_UPDATE code comes back
        // unchanged as the status, with no data Bundle.
        assertEquals(SdkServerStub.NO_UPDATE, result.getInt("status"));
        assertNull(result.getBundle("data"));
    }
}

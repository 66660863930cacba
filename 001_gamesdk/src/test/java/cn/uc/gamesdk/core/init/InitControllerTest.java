/*
 * Runs InitController.init end to end over HTTP against SdkServerStub. Init reports through the
 * ResultReporter callback, and each report is stored as "code message" in results. Toasts, alert
 * dialogs and process kills are read back through Robolectric shadows. A first start downloads the
 * channel's resource zip, releases it and kills the process without reporting anything; a later
 * init with matching resources reports success. Each test gets a fresh server and fresh GlobalVars
 * from setUp, and the server is stopped in tearDown.
 */
package cn.uc.gamesdk.core.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import cn.uc.gamesdk.core.common.Resources;
import cn.uc.gamesdk.core.common.ResultReporter;
import cn.uc.gamesdk.core.config.ResourceHelper;
import cn.uc.gamesdk.lib.consts.UCOrientation;
import cn.uc.gamesdk.lib.global.GlobalVars;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServerStub;

@RunWith(RobolectricTestRunner.class)
public class InitControllerTest {
    /**
     * Toast text expected just before the process is killed after a resource update.
     */
    private static final String EXIT = "资源更新完成，即将退出，请重新进入游戏";
    private SdkServerStub server;
    /**
     * The callback writes this list while await polls it, so a concurrent list keeps reads
     * consistent if the two run on different threads.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkServerStub.start();
        GlobalVars.context = RuntimeEnvironment.getApplication();
        GlobalVars.serverUrl = server.getUrl();
        GlobalVars.packChannelId = "ch0";
        // Gives 1000 total, free and available blocks so the internal-space check passes; the
        // low-space test registers 0 free blocks instead.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        Resources.screenOrientation = UCOrientation.PORTRAIT;
        ResultReporter.setInitCallback((code, msg) -> results.add(code + " " + msg));
        server.setConfig(new JSONObject().put("appUpdateSwitch", 1), new JSONObject());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls every 20 ms for up to 20 s of real time. Each round advances the main looper by 100 ms
     * of virtual time, so posted and delayed work can run, and the test fails with "timed out"
     * once the deadline passes.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs init until the app exits after a resource update. */
    private void startUntilExit() throws Exception {
        // Clears earlier kills so wasKilled reflects only this run.
        ShadowProcess.clearKilledProcesses();
        InitController.init();
        await(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(EXIT, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a zip holding one index.html and registers it as channel ch1 with flag rf1, which the
     * server then hands out for the channel check.
     */
    private void firstStart() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<p>res</p>".getBytes("UTF-8"));
        }
        server.setChannel("ch1", "rf1", zip.toByteArray());
        startUntilExit();
    }

    private File releaseDir() {
        // The release dir is derived from the version code recorded for flag rf1.
        return new File(ResourceHelper.getReleaseDir(ResourceHelper.findRecord("rf1").getVersionCode(), false));
    }

    private int count(String service) {
        return Collections.frequency(server.getServices(), service);
    }

    @Test
    public void firstStartDownloadsReleasesAndExits() throws Exception {
        firstStart();
        assertEquals(1, count("system.channel.check"));
        assertEquals("rf1", GlobalVars.resFlag);
        assertTrue(new File(releaseDir(), "index.html").isFile());
        // The exit path reports nothing to the init callback.
        assertTrue(results.isEmpty());
    }

    @Test
    public void matchingResourcesInitSucceeds() throws Exception {
        firstStart();
        InitController.init();
        await(() -> !results.isEmpty());
        assertEquals("0 初始化成功", results.get(0));
        // Still one channel check, so the second init does not repeat it once the resources match.
        assertEquals(1, count("system.channel.check"));
        // The increment check is sent only after the success result, so it needs its own wait.
        await(() -> count("update.increment.check") > 0);
    }

    @Test
    public void gameUpdateDialogCompletesInitWhicheverButton() throws Exception {
        firstStart();
        server.setGame(5, 0, server.serveFile("game.apk", new byte[1]), "新版本");
        // Both the positive and the negative button must lead to success; before marks where this
        // round's result will land.
        for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
            // Resetting keeps getLatestAlertDialog from returning the previous round's dialog.
            ShadowAlertDialog.reset();
            int before = results.size();
            InitController.init();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            await(() -> results.size() > before);
            assertEquals("0 初始化成功", results.get(before));
        }
    }

    @Test
    public void serverFailuresFailInit() throws Exception {
        // no channel known: the server refuses the channel check
        InitController.init();
        await(() -> !results.isEmpty());
        assertEquals("-100 初始化失败", results.get(0));
        assertEquals("服务器无响应，请稍后重试！", ShadowToast.getTextOfLatestToast());
        // With the server gone the connection fails, and init fails with the same code.
        server.stop();
        InitController.init();
        await(() -> results.size() > 1);
        assertEquals("-100 初始化失败", results.get(1));
    }

    @Test
    public void notEnoughInternalSpaceFailsAtOnce() {
        // With 0 free and 0 available blocks, init fails at once: one idle is enough and no
        // mcs.combine request is sent.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 0, 0);
        InitController.init();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("-100 手机内存不足，初始化失败"), results);
        assertEquals(0, count("mcs.combine"));
    }

    @Test
    public void secondInitWhileFirstWaitsOnServerLeavesItsResult() throws Exception {
        firstStart();
        // the test's own server in front of the stand-in holds each request back until released
        CountDownLatch release = new CountDownLatch(1);
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each request blocks on the latch, then its body is forwarded to the stub server, and the
        // stub's status and body are copied back to the caller.
        proxy.createContext("/", exchange -> {
            try {
                release.await();
                HttpURLConnection conn = (HttpURLConnection) new URL(server.getUrl()).openConnection();
                conn.setDoOutput(true);
                conn.getOutputStream().write(exchange.getRequestBody().readAllBytes());
                byte[] reply = conn.getInputStream().readAllBytes();
                exchange.sendResponseHeaders(conn.getResponseCode(), reply.length);
                exchange.getResponseBody().write(reply);
            } catch (InterruptedException e) {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        // A cached pool lets several held requests wait at once without blocking one another.
        proxy.setExecutor(Executors.newCachedThreadPool());
        proxy.start();
        try {
            // The proxy's context "/" matches the "/api" path, so every request goes through it.
            GlobalVars.serverUrl = "http://127.0.0.1:" + proxy.getAddress().getPort() + "/api";
            ShadowLog.clear();
            InitController.init();
            // the first flow's resource task is done while its request waits on the server
            await(() -> ShadowLog.getLogsForTag("InitCtrl").stream().anyMatch(l -> l.msg.equals("init: 迁移登录历史结束")));
            // The second init starts while the first is still waiting on the server.
            InitController.init();
            release.countDown();
            await(() -> !results.isEmpty());
            // One more virtual second lets a late second result appear before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Exactly one success although init ran twice, and two mcs.combine requests arrived,
            // so both flows reached the server but only one result was reported.
            assertEquals(Collections.singletonList("0 初始化成功"), results);
            assertEquals(2, count("mcs.combine"));
        } finally {
            // Releasing again in finally frees held handler threads even after a failed assertion,
            // before the proxy stops.
            release.countDown();
            proxy.stop(0);
        }
    }

    @Test
    public void orientationChangeResetsResources() throws Exception {
        firstStart();
        File old = releaseDir();
        // A changed orientation makes the next init fetch the resources again: the old release dir
        // is deleted, a new one holds index.html, and the channel check is not repeated.
        Resources.screenOrientation = UCOrientation.LANDSCAPE;
        startUntilExit();
        assertFalse(old.exists());
        assertTrue(new File(releaseDir(), "index.html").isFile());
        assertEquals(1, count("system.channel.check"));
    }
}

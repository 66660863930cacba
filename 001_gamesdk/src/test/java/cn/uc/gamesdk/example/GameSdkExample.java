/*
 * Drives the SDK from the game's side: up to two init starts against SdkServerStub, printing each
 * start's outcome and the services the server saw, then opening a ServiceContext activity and
 * calling a PayService method with a prepared PaymentInfo. The run prints what happened instead of
 * asserting it. The first start is expected to end in a process kill after releasing the demo
 * resources, and the second in an init result.
 */
package cn.uc.gamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import cn.uc.gamesdk.bridge.api.ServiceContext;
import cn.uc.gamesdk.core.common.ResultReporter;
import cn.uc.gamesdk.core.init.InitController;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.PaymentInfo;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.SdkServerStub;

/**
 * The game's side of the SDK under Robolectric: init against the server stand-in, then a page service.
 * The first start downloads and releases the resource package of the channel the stand-in hands out and ends the
 * app; the second start finds the resources and reports the init result.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkExample {

    @Test
    public void run() throws Exception {
        SdkServerStub server = SdkServerStub.start();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<p>demo</p>".getBytes("UTF-8"));
        }
        // The server hands out this channel and flag with a one-page zip as its resources.
        server.setChannel("demoChannel", "demo", zip.toByteArray());
        server.setConfig(new JSONObject().put("appUpdateSwitch", 1), new JSONObject());
        // 10000 blocks in every field, so the internal-space check passes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 10000, 10000);

        GlobalVars.context = RuntimeEnvironment.getApplication();
        GlobalVars.serverUrl = server.getUrl();
        GlobalVars.packChannelId = "ch0";
        final AtomicReference<String> result = new AtomicReference<String>();
        ResultReporter.setInitCallback((code, msg) -> result.set(code + " " + msg));

        // Stops after the second start or as soon as a result exists; a start that ends in a kill
        // leaves result null, so the loop tries again.
        for (int start = 1; start <= 2 && result.get() == null; start++) {
            ShadowProcess.clearKilledProcesses();
            InitController.init();
            // Waits up to 400 rounds of 50 ms real time, advancing the main looper by 100 ms each
            // round, and stops early on a result or a kill.
            for (int i = 0; i < 400 && result.get() == null && !ShadowProcess.wasKilled(Process.myPid()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println("start " + start + ": " + (result.get() == null
                    ? "resources updated, the app exits" : "init result: " + result.get()));
        }
        System.out.println("server saw: " + server.getServices());

        PaymentInfo order = new PaymentInfo();
        order.setRoleName("knight");
        order.setAmount(6);
        // Set before the page is created and exec is called, so the call has this order available.
        GlobalVars.paymentInfo = order;
        ServiceContext page = Robolectric.setupActivity(ServiceContext.class);
        System.out.println("PayService.getPaymentInfo: " + page.exec("PayService", "getPaymentInfo", "{}", "cb"));
        server.stop();
    }
}

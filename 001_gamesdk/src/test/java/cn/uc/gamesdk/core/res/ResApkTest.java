package cn.uc.gamesdk.core.res;

import static org.junit.Assert.*;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.hash.HashUtils;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.server.SdkServerStub;

/** One flow, as the loader and updater are singletons bound to the first context: release, load, update. */
@RunWith(RobolectricTestRunner.class)
public class ResApkTest {
	private File tmp;

	/** A tiny resource APK "cn.uc.gamesdk.res.tiny" of the given versionCode, made by aapt. */
	private byte[] apk(int version) throws Exception {
		// The manifest file is rewritten for each version; each APK gets its own output file.
		File manifest = new File(tmp, "AndroidManifest.xml"), out = new File(tmp, "v" + version + ".apk");
		Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"cn.uc.gamesdk.res.tiny\" android:versionCode=\"" + version + "\"/>").getBytes());
		// Needs aapt on the path and framework-res.apk at this location; a non-zero exit fails the
		// test.
		assertEquals(0, new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).start().waitFor());
		return Files.readAllBytes(out.toPath());
	}

	/** The app's context with assets ucgamesdk/res/apk.list and tiny.apk. */
	private ContextWrapper withAssets(String list, byte[] tiny) throws Exception {
		File zip = new File(tmp, "assets.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("assets/ucgamesdk/res/apk.list"));
			z.write(list.getBytes());
			z.putNextEntry(new ZipEntry("assets/ucgamesdk/res/tiny.apk"));
			z.write(tiny);
		}
		// Asset paths in the zip carry the "assets/" prefix the AssetManager expects.
		final AssetManager assets = new AssetManager();
		assets.addAssetPath(zip.getPath());
		// Only getAssets is overridden; everything else goes to the real application.
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	/**
	 * Counts RemoteApks log lines that contain the text.
	 */
	private int logs(String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RemoteApks")) {
			n += item.msg.contains(text) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void releaseLoadAndUpdate() throws Exception {
		tmp = Files.createTempDirectory("res").toFile();
		// All four versions are built up front, before GlobalVars.context is swapped.
		byte[] v1 = apk(1), v2 = apk(2), v3 = apk(3), v4 = apk(4);
		GlobalVars.context = RuntimeEnvironment.getApplication();
		File dir = new File(ApkPackage.getResDir()), tiny = new File(dir, "tiny.apk");
		ResApkLoader loader = ResApkLoader.getInstance();
		// no apk.list: nothing to release, fine
		assertTrue(loader.releaseApks());
		assertFalse(tiny.exists());

		// copied; listed again with its MD5: skipped; listed with another MD5: released again
		String md5 = HashUtils.streamMd5(new ByteArrayInputStream(v1));
		GlobalVars.context = withAssets("tiny.apk," + md5 + "\ntiny.apk," + md5 + "\ntiny.apk,0\n", v1);
		assertTrue(loader.releaseApks());
		assertArrayEquals(v1, Files.readAllBytes(tiny.toPath()));
		// Two successes: the first line and the third. The mismatch is logged once, for the third
		// line.
		assertEquals(2, logs("release res file: tiny.apk succ"));
		assertEquals(1, logs("md5不匹配"));
		// released already: the dir is left as it is
		GlobalVars.context = withAssets("tiny.apk\n", v2);
		// A line with no MD5 and different content still leaves v1 in place.
		assertTrue(loader.releaseApks());
		assertArrayEquals(v1, Files.readAllBytes(tiny.toPath()));

		// loaded (the R class comes through the parent class loader); ids looked up by "apk.type.name"
		assertFalse(loader.isReady());
		assertTrue(loader.initialize());
		assertTrue(loader.isReady());
		assertEquals(cn.uc.gamesdk.res.tiny.R.id.ok, loader.loadResource("tiny.id.ok"));
		// Null for an unknown name, a wrong type, and a key without dots.
		assertNull(loader.loadResource("tiny.id.none"));
		assertNull(loader.loadResource("tiny.color.ok"));
		assertNull(loader.loadResource("tiny-ok"));

		SdkServerStub server = SdkServerStub.start();
		try {
			GlobalVars.serverUrl = server.getUrl();
			ResApkUpdater updater = ResApkUpdater.getInstance();
			// pkg stays bound to tiny.apk, so every update below rewrites that same file.
			ApkPackage pkg = new ApkPackage(tiny);
			// type 2: a bsdiff patch from 1 (Robolectric caches an APK's manifest by path, so versions are not read again)
			ByteArrayOutputStream patch = new ByteArrayOutputStream();
			Diff.diff(v1, v2, patch);
			server.setResApk("tiny", 2, server.serveFile("tiny2.apk", v2), 1, server.serveFile("p12", patch.toByteArray()));
			assertTrue(updater.updateApk(pkg));
			assertArrayEquals(v2, Files.readAllBytes(tiny.toPath()));
			// The first request names the package and carries the installed version 1.
			String asked = server.getRequests().get(0).toString();
			assertTrue(asked, asked.contains("\"pkg_ver\":1") && asked.contains("\"pkg_name\":\"tiny\""));
			// type 1: the full APK
			server.setResApk("tiny", 3, server.serveFile("tiny3.apk", v3), -1, null);
			assertTrue(updater.updateApk(pkg));
			assertArrayEquals(v3, Files.readAllBytes(tiny.toPath()));
			// Only tiny.apk is left; no downloaded files remain in the dir.
			assertEquals(1, dir.list().length);
			// type 2 with a file that is no patch: the forced full update takes its place
			server.setResApk("tiny", 4, server.serveFile("tiny4.apk", v4), 1, server.serveFile("bad", "no patch".getBytes()));
			assertTrue(updater.updateApk(pkg));
			assertArrayEquals(v4, Files.readAllBytes(tiny.toPath()));
			// type 0: latest already
			server.setResApk("tiny", 1, server.serveFile("tiny4.apk", v4), -1, null);
			assertEquals(1, updater.checkAllApks());
			assertArrayEquals(v4, Files.readAllBytes(tiny.toPath()));
			// the server knows no such package
			assertFalse(updater.updateApk(new ApkPackage(new File(dir, "gone.apk"))));
		} finally {
			server.stop();
		}
	}
}

package cn.uc.gamesdk.res.tiny;

/** Stands for the R class inside the test's resource APK "tiny.apk" (the JVM can't load an APK's dex). */
public final class R {
	public static final class id {
		public static final int ok = 0x7f050001;
	}
}

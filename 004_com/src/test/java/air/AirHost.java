package air;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.os.Looper;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Does what AIR does for tests and examples: hands in the activity, makes a context, calls its functions. */
public class AirHost {
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	public final FREContext context;
	/** The level of every "dataReceive" status event, in order. */
	public final List<String> events = new ArrayList<String>();

	public AirHost(FREExtension extension) {
		// The activity is handed in before the extension is initialized, as AIR does.
		AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(activity);
		// An installed app is signed.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] {new Signature("0102")};
		extension.initialize();
		context = extension.createContext("");
		// Every event must have the code dataReceive, and only its level is kept.
		context.setStatusEventListener((code, level) -> {
			assertEquals("dataReceive", code);
			events.add(level);
		});
	}

	/** Calls a function with Integer and String arguments, then lets the main thread run what it was given. */
	public FREObject call(String name, Object... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			// Any argument that is not an Integer must be a String, or the cast throws.
			objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i]) : FREObject.newObject((String) args[i]);
		}
		FREObject result = context.getFunctions().get(name).call(context, objects);
		// Whatever the function posted to the main looper, such as events or dialogs, runs before
		// call returns.
		idle();
		return result;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Exercises the floater's hidden-area drop box, the text tip window and the marquee text view
 * under Robolectric. Windows are observed through the view list of the activity's shadow window
 * manager, and posted work runs by idling the main looper. Each test builds a fresh Activity and
 * points GlobalVars.context at its application context.
 */
package cn.uc.gamesdk.core.view.hiddenarea;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.uc.gamesdk.core.floatwindow.layout.FloatWindowLayout;
import cn.uc.gamesdk.core.view.customView.MarqueeTextView;
import cn.uc.gamesdk.core.view.tip.TextTipView;
import cn.uc.gamesdk.lib.config.floater.model.HiddenAreaConfig;
import cn.uc.gamesdk.lib.global.GlobalVars;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	/**
	 * Image asset used for all three image fields of the custom hidden-area config.
	 */
	private static final String ART = "conf/tipsBackground.9.png";
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		GlobalVars.context = activity.getApplicationContext();
	}

	/**
	 * Views added to the activity's window manager, in the order added; the tests take the last
	 * one as the newest window.
	 */
	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
		return wm.getViews();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the view's scroll leaves start (at most 5 s). */
	private static int scrolled(View view, int start) throws InterruptedException {
		for (int i = 0; i < 100 && view.getScrollX() == start; i++) {
			Thread.sleep(50);
			idle();
		}
		return view.getScrollX();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void hiddenArea() throws Exception {
		FloaterHiddenArea area = new FloaterHiddenArea();
		area.attach(activity, null);
		// the documented example: 160x90 dip at density 3 on 1080x1920
		assertArrayEquals(new int[] {300, 780, 1650, 1920}, area.computeBounds(1080, 1920, 0));
		ViewGroup box = (ViewGroup) windows().get(windows().size() - 1);
		// Child 1 of the box is the label; child 0 carries the image background checked below.
		TextView text = (TextView) box.getChildAt(1);
		// The box is added to the window manager but stays hidden until show.
		assertEquals(View.GONE, box.getVisibility());
		assertEquals("拖到此处隐藏", text.getText().toString());
		area.show(true);
		assertEquals(View.VISIBLE, box.getVisibility());
		area.highlight();
		// Highlight turns the label orange; unhighlight turns it back to white.
		assertEquals(0xffff8800, text.getCurrentTextColor());
		area.unhighlight();
		assertEquals(0xffffffff, text.getCurrentTextColor());
		area.dismiss();
		assertFalse(windows().contains(box));
		// A second dismiss after removal must not throw.
		area.dismiss();

		area = new FloaterHiddenArea();
		area.attach(activity, new HiddenAreaConfig(ART, 100, 50, 20, 20, ART, ART, "Drop", 2, 2, "#000000", "#00ff00", 12));
		box = (ViewGroup) windows().get(windows().size() - 1);
		assertNotNull(box.getBackground());
		assertNotNull(box.getChildAt(0).getBackground());
		area.showAt(0, 0, true);
		// showAt with false leaves the box hidden.
		area.showAt(0, 0, false);
		assertEquals(View.GONE, box.getVisibility());
		// from another thread: posted to the main looper
		Thread other = new Thread(area::dismiss);
		other.start();
		other.join();
		assertTrue(windows().contains(box));
		idle();
		assertFalse(windows().contains(box));
	}

	@Test
	public void tip() {
		// TYPE_APPLICATION lets the tip be added through the activity's window manager.
		TextTipView tip = new TextTipView(activity, WindowManager.LayoutParams.TYPE_APPLICATION);
		assertNotNull(tip.getBackground());
		TextView message = (TextView) tip.getChildAt(0);
		tip.show("hello");
		// show only takes effect once the main looper has run.
		idle();
		assertTrue(tip.isTipShown() && windows().contains(tip));
		assertEquals("hello", message.getText().toString());
		tip.setMessage("again");
		assertEquals("again", message.getText().toString());
		tip.hide();
		idle();
		assertFalse(windows().contains(tip));
		// After hide, addToWindow puts the same view back.
		tip.addToWindow();
		idle();
		assertTrue(windows().contains(tip));
		tip.destroy();
		assertFalse(tip.isTipShown() || windows().contains(tip));
		// After destroy, show no longer adds the tip to the window manager.
		tip.show("after destroy");
		idle();
		assertFalse(windows().contains(tip));
	}

	@Test
	public void marqueeScrollsAndLetsTouchesThrough() throws Exception {
		// The marquee sits in a FloatWindowLayout, whose window flags are checked to include
		// FLAG_NOT_TOUCHABLE.
		FloatWindowLayout root = new FloatWindowLayout(activity);
		MarqueeTextView marquee = new MarqueeTextView(activity);
		root.addView(marquee);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(200, 50,
				WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT);
		activity.getWindowManager().addView(root, params);
		// an empty text ends the scroll thread at once; the next text scrolls
		marquee.setText("");
		// The pause lets the scroll thread that the empty text ended finish first.
		Thread.sleep(100);
		marquee.setText("scrolling news");
		// starts half a screen to the left, then moves right
		int first = scrolled(marquee, 0);
		// The first reading is negative, and a later reading is greater than it.
		assertTrue(first < 0 && scrolled(marquee, first) > first);
		int flags = ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
		// detached, attached again and a new text: scrolls again
		activity.getWindowManager().removeView(root);
		activity.getWindowManager().addView(root, params);
		marquee.setText("more news");
		// the text view's own layout may put the scroll back to 0 once on the way
		int again = scrolled(marquee, marquee.getScrollX());
		int next = scrolled(marquee, again);
		// Accepts movement on either the second or a third reading, covering one reset to 0 in
		// between.
		assertTrue(next > again || scrolled(marquee, next) > next);
		activity.getWindowManager().removeView(root);
	}
}

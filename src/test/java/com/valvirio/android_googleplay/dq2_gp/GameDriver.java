package com.valvirio.android_googleplay.dq2_gp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLTextView;
import com.valvirio.android_googleplay.lib.SLTouchPanel;
import com.valvirio.android_googleplay.lib.SLVec2;
import com.valvirio.android_googleplay.lib.SLView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper, the host's part only: starts Game under Robolectric, runs frames through the game view's calc(),
 * feeds touches to SLTouchPanel, the back key to GameLoop.downBackKey() and answers to the shown AlertDialog,
 * and reports what a player sees. Coordinates are the game's (320 wide).
 */
public class GameDriver {
	public static final int FRAME_MS = 33;

	public final ActivityController<Game> controller;
	public final Game game;
	public GameLoop loop;
	public SLTouchPanel panel;
	private final float scale;

	/** the test class needs @Config(instrumentedPackages = "com.valvirio.android_googleplay") so that the game's clock
	 *  (System.currentTimeMillis) is Robolectric's, which frame() moves on */
	public GameDriver() {
		long t = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		if (System.currentTimeMillis() - t != FRAME_MS)
			throw new IllegalStateException("GameDriver needs @Config(instrumentedPackages = \"com.valvirio.android_googleplay\")");
		controller = Robolectric.buildActivity(Game.class).setup();
		game = controller.get();
		ViewGroup list = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v instanceof GameLoop) loop = (GameLoop) v;
			if (v instanceof SLTouchPanel) panel = (SLTouchPanel) v;
		}
		scale = game.getWindowManager().getDefaultDisplay().getWidth() / 320.0f;
		loop.onWindowFocusChanged(true);
		frame();
		seedRandom();
	}

	/** a new start of Game, tapped through the logo, credits and title until the title menu is up */
	public static GameDriver toMenu() {
		GameDriver d = new GameDriver();
		for (int i = 0; i < 6 && !d.scene().equals("title:menu"); i++) {
			d.frames(20);
			d.tap(160, 300);
		}
		assertTrue(d.until(() -> d.scene().equals("title:menu") && !d.buttons().isEmpty(), 600));
		d.frames(10);
		return d;
	}

	// the game's random numbers from a fixed seed (after the first frame's SLFunc.Initialize), so a run is repeatable
	private static void seedRandom() {
		try {
			Field f = SLFunc.class.getDeclaredField("gRand");
			f.setAccessible(true);
			f.set(null, new Random(7));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** takes the activity on from where it stands in its life cycle to destroyed */
	public void close() {
		controller.close();
	}

	public boolean ended() {
		return game.isFinishing() || game.isDestroyed();
	}

	/** one frame: the clock moves on FRAME_MS, then the game view's calc() */
	public void frame() {
		if (ended()) return;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		loop.calc();
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) frame();
	}

	/** runs frames until cond holds (at most max); returns whether it holds */
	public boolean until(BooleanSupplier cond, int max) {
		for (int i = 0; i < max && !cond.getAsBoolean(); i++) frame();
		return cond.getAsBoolean();
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x * scale, y * scale, 0);
		panel.onTouchEvent(e);
		e.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
		frame();
	}

	/** from the title menu: a new adventure log 1 named "A", through its settings into the game */
	public void newBook() {
		tapOn("Continue Adventure");
		frames(30);
		tapOn("Create Adventure Log");
		tapOn("Adventure Log 1");
		tapOn("A");
		tapOn("Done");
		tapOn("OK");
		tapOn("OK");
	}

	/** taps the visible button with that label (waiting up to 300 frames for it), then 30 frames */
	public void tapOn(String label) {
		assertTrue("no " + label + " in " + buttons(), until(() -> at(label) != null, 300));
		float[] p = at(label);
		tap(p[0], p[1]);
		frames(30);
	}

	public void drag(float x1, float y1, float x2, float y2) {
		final int steps = 10;
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frame();
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			frame();
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frame();
		frame();
	}

	public void back() {
		loop.downBackKey();
		frame();
		frame();
	}

	public AlertDialog shownDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** answers the shown dialog; false if none is shown */
	public boolean dialog(boolean yes) {
		AlertDialog d = shownDialog();
		if (d == null) return false;
		d.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		frame();
		frame();
		return true;
	}

	// ---- what a player sees

	public static Dq2 app() {
		return Dq2.instance;
	}

	public String scene() {
		Dq2 app = app();
		if (app == null || ended()) return "ended";
		switch (app.proc) {
		case 1:
			int[] p = app.title.proc;
			if (p[0] <= 5) return "title:logo";
			if (p[0] == 10) return "title:credits";
			if (p[0] == 20 && p[1] >= 40)
				return app.title.openwin.proc[0] == 75 ? "title:licence" : "title:menu";
			return "title:title";
		case 2:
			return "field";
		case 3:
			return "ending";
		}
		return "start";
	}

	public String position() {
		Dq2 app = app();
		if (app == null || app.proc != 2) return "";
		return "map " + app.mpMap.miCurrentMap + " at " + app.mpChara.miMapPosX + "," + app.mpChara.miMapPosY;
	}

	public String message() {
		Dq2 app = app();
		if (app == null || app.mpMessage == null || !app.mpMessage.mpTextView.checkVisible()) return "";
		StringBuilder s = new StringBuilder();
		for (SLTextView t : app.mpMessage.mpText)
			if (t != null && t.checkVisible() && t.getLength() > 0)
				s.append(s.length() > 0 ? " / " : "").append(t.getText());
		return s.toString();
	}

	/** a message, event, shop, mask (fade) or map change is under way */
	public boolean busy() {
		Dq2 a = app();
		return a.mpMessage.flg || a.event.flg || a.shopwin.flg || a.mpMask.mbEnable || a.mpMap.mbChanging;
	}

	/** centre of the visible button with that label, or null */
	public float[] at(String label) {
		for (String b : buttons())
			if (b.startsWith("\"" + label + "\"@")) {
				String[] xy = b.substring(b.indexOf('@') + 1).split(",");
				return new float[] {Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
			}
		return null;
	}

	/** visible touchable views as "label@x,y" (centre, game coordinates) */
	public List<String> buttons() {
		List<String> out = new ArrayList<>();
		Dq2 app = app();
		if (app != null && app.mpCKeyView != null && !ended())
			collect(app.mpCKeyView.getRootView(), out);
		return out;
	}

	// a touchable view counts only if none inside it is touchable; returns whether v holds one
	private boolean collect(SLView v, List<String> out) {
		if (!v.isVisible()) return false;
		boolean inner = false;
		for (SLView c : v.getChildList()) inner |= collect(c, out);
		if (inner || !v.isTouchAction() || v == app().mpMessage.mpTextView) return inner;
		if (!(v instanceof CUIViewBase || v instanceof CKeyView)) return false;
		out.add("\"" + (v instanceof CKeyView ? "pad" : label(v)) + "\"@" + centre(v));
		return true;
	}

	private static String centre(SLView v) {
		SLVec2 p = v.getDrawPos(), s = v.getSize(), k = v.getDrawScale();
		return Math.round(p.x + s.x * k.x / 2) + "," + Math.round(p.y + s.y * k.y / 2);
	}

	/** centre of the first visible text view showing text, or null */
	public String where(String text) {
		return app() == null ? null : where(app().mpCKeyView.getRootView(), text);
	}

	private static String where(SLView v, String text) {
		if (!v.isVisible()) return null;
		if (v instanceof SLTextView && label(v).equals(text)) return centre(v);
		for (SLView c : v.getChildList()) {
			String s = where(c, text);
			if (s != null) return s;
		}
		return null;
	}

	private static String label(SLView v) {
		if (v instanceof SLTextView) return ((SLTextView) v).getLength() > 0 ? ((SLTextView) v).getText() : "";
		for (SLView c : v.getChildList()) {
			if (!c.isVisible()) continue;
			String s = label(c);
			if (s.length() > 0) return s;
		}
		return "";
	}

	public String report() {
		StringBuilder s = new StringBuilder("scene: " + scene());
		if (position().length() > 0) s.append("\nposition: ").append(position());
		if (message().length() > 0) s.append("\nmessage: ").append(message());
		AlertDialog d = shownDialog();
		if (d != null)
			s.append("\ndialog: ").append(shadowOf(d).getTitle()).append(" / ").append(shadowOf(d).getMessage())
					.append(" [").append(d.getButton(DialogInterface.BUTTON_POSITIVE).getText()).append(" | ")
					.append(d.getButton(DialogInterface.BUTTON_NEGATIVE).getText()).append("]");
		s.append("\nbuttons: ").append(String.join("  ", buttons()));
		return s.toString();
	}
}

/*
 * Drives the app interactively inside a Robolectric test. A daemon thread copies standard input
 * into a queue, while the test thread keeps the host's looper and clock moving between lines. Each
 * line goes to command, which finds views by id name or text in every window of the front
 * activity, acts on them, and then show prints those windows. mMenus and mToasts carry state from
 * one command to the next: the options menu per activity and the number of toasts already printed.
 */
package com.android.electric;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the app in its host (Robolectric) and lets a user work it from standard input,
 * one command a line, printing what the screen shows after each. Not part of the test run.
 * Commands: type ID TEXT, click ID-or-TEXT [N], menu ID, fling left|right|up|down [ID], back,
 * wait SECONDS, shot FILE, quit. What the app throws is printed with the app's frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	/**
	 * The reader thread queues this word when input ends, so end of input stops the loop the same
	 * way a typed quit does.
	 */
	private static final String EOF = "quit";

	private AppHost mHost;

	/**
	 * Each activity's options menu is built once and kept, so titles changed by
	 * onOptionsItemSelected show up in later menu commands.
	 */
	private final Map<Activity, Menu> mMenus = new HashMap<>();

	/**
	 * Count of toasts already printed; show prints only the newest, and only when the count has
	 * grown.
	 */
	private int mToasts = 0;

	public static void main(String[] args) {
		// Running the single test method through JUnitCore lets the Robolectric runner set up the
		// Android environment that run needs.
		Result result = new JUnitCore().run(Request.method(AppLauncher.class, "run"));
		for (Failure failure : result.getFailures()) {
			report(failure.getException());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		// Input is read on its own thread so a blocking readLine never stops the main looper;
		// making it a daemon lets the JVM exit while it still waits.
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				String line;
				while ((line = in.readLine()) != null) {
					lines.add(line);
				}
			} catch (Exception e) {
				// standard input closed
			}
			lines.add(EOF);
		});
		reader.setDaemon(true);
		reader.start();

		mHost = new AppHost();
		mHost.launch();
		show();
		while (true) {
			// With no line within 50 ms, the host is pumped and the looper clock moves on 50 ms,
			// so timers, services and animations keep running while the user is idle.
			String line = lines.poll(50, TimeUnit.MILLISECONDS);
			if (line == null) {
				mHost.waitFor(0);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				continue;
			}
			line = line.trim();
			// Blank lines and lines starting with "#" are skipped, so a script fed to standard
			// input may carry remarks.
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			if (line.equals(EOF)) {
				break;
			}
			try {
				command(line);
			} catch (Exception e) {
				report(e);
			}
			// After each command, 0.3 s is let pass so posted work and newly started activities
			// settle before the screen is printed.
			mHost.waitFor(0.3);
			// top() is null once every activity has finished, for example after the menu's exit.
			if (mHost.top() == null) {
				System.out.println("(the app has closed)");
				break;
			}
			show();
		}
		mHost.close();
	}

	private void command(String line) throws Exception {
		// Splitting into at most three parts keeps spaces in the typed text: "type name a b" gives
		// type, name and "a b".
		String[] words = line.split("\\s+", 3);
		Activity top = mHost.top();
		switch (words[0]) {
		case "type":
			((EditText) find(words[1], 1)).setText(words.length > 2 ? words[2] : "");
			break;
		case "click":
			// The optional count picks among several matches, counting from 1.
			click(find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1));
			break;
		case "menu":
			Menu menu = mMenus.get(top);
			if (menu == null) {
				// A PopupMenu serves only as a source of an empty Menu that the activity's
				// onCreateOptionsMenu fills.
				menu = new PopupMenu(top, top.getWindow().getDecorView()).getMenu();
				top.onCreateOptionsMenu(menu);
				mMenus.put(top, menu);
			}
			// The id name is turned into the app's resource id, so "menu action_exit" selects the
			// item declared with that id.
			MenuItem item = menu.findItem(top.getResources().getIdentifier(words[1], "id", top.getPackageName()));
			top.onOptionsItemSelected(item);
			// Titles are listed after the selection, so an item retitled by it shows its new
			// title.
			StringBuilder titles = new StringBuilder("menu:");
			for (int i = 0; i < menu.size(); i++) {
				titles.append(i == 0 ? " " : " | ").append(menu.getItem(i).getTitle());
			}
			System.out.println(titles);
			break;
		case "fling":
			// Without an ID, the swipe crosses the whole window.
			mHost.fling(words.length > 2 ? find(words[2], 1) : top.getWindow().getDecorView(), words[1]);
			break;
		case "back":
			List<View> roots = roots();
			// The last root is the front-most window: a shown dialog if there is one, else the
			// activity's own.
			View front = roots.get(roots.size() - 1);
			if (front != top.getWindow().getDecorView()) {
				// A dialog or pop-up gets the back key as a down and up pair, which is what closes
				// it; the activity itself gets onBackPressed.
				front.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
				front.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
			} else {
				top.onBackPressed();
			}
			break;
		case "wait":
			mHost.waitFor(Double.parseDouble(words[1]));
			break;
		case "shot":
			shot(words[1]);
			break;
		default:
			System.out.println("commands: type ID TEXT, click ID-or-TEXT [N], menu ID, fling left|right|up|down [ID], back, wait SECONDS, shot FILE, quit");
		}
	}

	/** Prints an exception the app threw: each one in its chain, with the app's frames. */
	private static void report(Throwable e) {
		// Walks the cause chain so the root exception is printed too.
		for (Throwable t = e; t != null; t = t.getCause()) {
			System.out.println((t == e ? "error: " : "caused by: ") + t);
			for (StackTraceElement frame : t.getStackTrace()) {
				String cls = frame.getClassName();
				// Only the app's frames are kept; the harness's own classes share the package and
				// are dropped by name.
				if (cls.startsWith("com.android.electric.") && !cls.startsWith(AppHost.class.getName())
						&& !cls.startsWith(AppLauncher.class.getName())) {
					System.out.println("    at " + frame);
				}
			}
		}
	}

	/** The window roots of the activity in front: its own window, then its dialogs and pop-ups. */
	private List<View> roots() {
		Activity top = mHost.top();
		List<View> roots = new ArrayList<>();
		roots.add(top.getWindow().getDecorView());
		// WindowManagerGlobal keeps every window root in its private mViews, including dialogs, so
		// it is read by reflection.
		List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (View root : all) {
			// A root is kept only if it is shown and its context unwraps to the front activity,
			// which leaves out windows of activities behind it.
			if (root.isShown() && activityOf(root.getContext()) == top) {
				roots.add(root);
			}
		}
		return roots;
	}

	private static Activity activityOf(Context context) {
		// Dialogs run on ContextWrappers such as a theme wrapper, so base contexts are followed
		// until an Activity or a non-wrapper is reached.
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	private void show() {
		System.out.println("[" + mHost.top().getClass().getSimpleName() + "]");
		for (View root : roots()) {
			List<String> out = new ArrayList<>();
			list(root, out);
			System.out.println(String.join("\n", out));
		}
		if (ShadowToast.shownToastCount() > mToasts) {
			mToasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private void list(View view, List<String> out) {
		// A hidden view ends the walk for its whole subtree.
		if (!view.isShown()) {
			return;
		}
		String id = idOf(view);
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString();
			// A TextView is listed when it has an id or text, with newlines flattened so each view
			// takes one output line.
			if (id != null || !text.isEmpty()) {
				out.add("  " + (id == null ? "-" : id) + ": " + text.replace('\n', ' '));
			}
		} else if (id != null && !(view instanceof ViewGroup)) {
			out.add("  " + id + ": [" + view.getClass().getSimpleName() + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				list(group.getChildAt(i), out);
			}
		}
	}

	private static String idOf(View view) {
		// Only ids whose top byte is 0x7f, the app's own resources, have names here; framework ids
		// and generated ids give null.
		if (view.getId() == View.NO_ID || (view.getId() >>> 24) != 0x7f) {
			return null;
		}
		return view.getResources().getResourceEntryName(view.getId());
	}

	/** The n-th shown view, in screen order, whose id name or text is the given word. */
	private View find(String word, int n) {
		List<View> found = new ArrayList<>();
		for (View root : roots()) {
			collect(root, word, found);
		}
		// Asking for more matches than exist throws, and the run loop prints it as an error.
		if (found.size() < n) {
			throw new IllegalArgumentException("no view " + word + (n > 1 ? " " + n : ""));
		}
		return found.get(n - 1);
	}

	private void collect(View view, String word, List<View> found) {
		if (!view.isShown()) {
			return;
		}
		// A view matches on its id name or on its exact full text.
		if (word.equals(idOf(view)) || (view instanceof TextView && word.equals(((TextView) view).getText().toString()))) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), word, found);
			}
		}
	}

	/** A tap: the view's own click, or the item click of the list it stands in. */
	private static void click(View view) {
		// A view with its own click handling gets performClick directly.
		if (view.hasOnClickListeners() || view.isClickable()) {
			view.performClick();
			return;
		}
		// Otherwise the parents are climbed until one is an AdapterView, so tapping a row's text,
		// such as a side-bar title, fires the list's item click for that row.
		for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
			if (child.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) child.getParent();
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		// With no list above it, performClick is still tried.
		view.performClick();
	}

	private void shot(String file) throws Exception {
		View decor = mHost.top().getWindow().getDecorView();
		// The bitmap takes the size of the activity's window; dialogs are drawn onto it at their
		// own screen positions.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : roots()) {
			int[] at = new int[2];
			root.getLocationOnScreen(at);
			canvas.save();
			// Each root is shifted to its screen location and restored afterwards, so a dialog
			// placed at the right edge lands there in the image.
			canvas.translate(at[0], at[1]);
			root.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}

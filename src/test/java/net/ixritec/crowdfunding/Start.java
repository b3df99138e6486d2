package net.ixritec.crowdfunding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/**
 * Starts the app as Android would: the manifest's launcher activity, then the splash delay, then
 * prints the screen it lands on and its visible text. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	/** Launches the launcher activity, lets 4 s pass and returns the screen it opened. */
	public static Activity launch() throws Exception {
		BackendServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// This takes the first activity matching the launcher intent. With none, get(0) throws
		// IndexOutOfBoundsException.
		ResolveInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> launcher =
				Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// The launcher intent is passed along, so getIntent() in the activity sees ACTION_MAIN as
		// on a real start.
		Activity splash = Robolectric.buildActivity(launcher, main).setup().get();
		// Robolectric's main looper runs delayed messages only as idleFor moves its clock forward.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// This is null when nothing was started, and open() then fails on getComponent().
		return open(shadowOf(splash).getNextStartedActivity());
	}

	/** Runs the main thread, where Ion delivers replies, until the condition holds (30 s at most). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 1500 rounds of 20 ms give the 30 s cap. The real sleep lets background threads finish;
		// idleFor then runs what they posted.
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out waiting");
		}
	}

	/** Builds and shows the activity an intent names, as the system would on startActivity. */
	public static Activity open(Intent intent) throws Exception {
		// Started here too, so open() also works on its own. Later calls return the running
		// instance.
		BackendServer.start();
		Class<? extends Activity> cls =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void print(View view) {
		// isShown() also checks the ancestors, so a hidden group skips all its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint instead.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}

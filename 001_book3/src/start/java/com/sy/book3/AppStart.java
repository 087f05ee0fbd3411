package com.sy.book3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sy.book3.slidingmenu.layout.MainLayout;
import com.sy.bookstore.BookStoreServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on this machine, which has no Android device: Robolectric is its host. It starts
 * SplashScreenActivity, follows it to the activity it opens (MainActivity), and for each screen it
 * shows prints the texts on it and writes a screenshot to target/screens/. The book store's stand-in
 * (stubs/com/sy/bookstore) answers on loopback meanwhile. Run it with
 *   mvn -q test-compile exec:java -Dexec.mainClass=com.sy.book3.AppStart -Dexec.classpathScope=test
 */
public class AppStart {
	public static void main(String[] args) throws Exception {
		// Robolectric instruments the Android jars itself instead of loading pre-instrumented
		// ones.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		BookStoreServer.start();
		Result result = new JUnitCore().run(Screens.class);
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		// Exit code 0 only when every test passed. System.exit ends the JVM even while the store's
		// threads still run.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Screens {
		@Test
		public void start() throws Exception {
			// started as a launcher starts it: the manifest's MAIN/LAUNCHER activity (the splash)
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.sy.book3");
			Activity splash = start(launch);
			show("1-splash", splash);

			// the host binds LocalService as Android does (Robolectric hands bindService no binder unless told)
			LocalService service = Robolectric.setupService(LocalService.class);
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(splash, LocalService.class), service.onBind(null));

			// the splash opens the next screen after a second
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// getNextStartedActivity only returns the recorded intent, and start builds the
			// activity from it. If the splash started nothing, the intent is null and this throws.
			Activity main = start(shadowOf(splash).getNextStartedActivity());
			show("2-main", main);

			// The content fragment's container sits directly inside the MainLayout.
			MainLayout mainLayout = (MainLayout) main.findViewById(R.id.activity_main_content_fragment).getParent();
			mainLayout.toggleMenu();
			show("3-menu", main);
		}

		static Activity start(Intent intent) throws Exception {
			// Only explicit intents work here, since getComponent is null for an implicit one.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup runs create, start, postCreate and resume, then makes the window visible.
			return Robolectric.buildActivity(type, intent).setup().get();
		}

		static void show(String name, Activity activity) throws Exception {
			// Half a second of main-looper time lets posted work finish, including the 250 ms menu
			// slide.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
			printTexts(root);
			// A root that has not been laid out has width 0, which createBitmap rejects.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screens/" + name + ".png");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   screenshot: " + file);
		}

		static void printTexts(View view) {
			// Invisible and gone subtrees print nothing.
			if (view.getVisibility() != View.VISIBLE) return;
			// a hidden sliding menu lies under the content
			if (view instanceof MainLayout && !((MainLayout) view).isMenuShown()) view = ((MainLayout) view).getChildAt(1);
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("   " + ((TextView) view).getText());
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

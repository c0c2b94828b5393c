// Stand-in for an Android device: Robolectric is the Android host. This starts the replacement server
// (stubs/server), launches the manifest's launcher activity, lets the app run on the host's clock as on
// a device, starts each activity the app asks for, and prints every screen it reaches with its
// visible texts. It presses nothing: what happens is the app's own doing.
// Run: mvn -q test -Dtest=AppHost   (-Dhost.seconds=N for a longer run; default 30 s of app time)
package com.garvalin.mobilejet.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.stubserver.StubServer;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start(URI.create(HttpConn.SERVER).getPort());
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			ActivityController<? extends Activity> current = null;
			int steps = Integer.getInteger("host.seconds", 30) * 4;
			for (int i = 0; i < steps; i++) {
				if (next != null) {
					if (current != null) {
						print(current.get());
						leave(current);
					}
					current = launch(next);
					System.out.println("== started " + current.get().getClass().getSimpleName());
				}
				Thread.sleep(50); // background work (AsyncTask) runs on real threads
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
				next = shadowOf(app).getNextStartedActivity();
			}
			if (current != null) {
				print(current.get());
			}
		} finally {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private void leave(ActivityController<? extends Activity> controller) {
		controller.pause().stop();
		if (controller.get().isFinishing()) {
			controller.destroy();
		}
	}

	private void print(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
			texts.add("[dialog]");
			collect(dialog.getWindow().getDecorView(), texts);
		}
		System.out.println("== screen " + activity.getClass().getSimpleName() + ": " + texts);
	}

	private void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}

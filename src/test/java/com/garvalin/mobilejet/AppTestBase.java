package com.garvalin.mobilejet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.garvalin.mobilejet.activity.LoginActivity;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.stubserver.StubServer;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** Starts the replacement server for each test; helpers to let the app's background work run and to sign in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The seeded account (stubs/server seed.json). */
	public static final String USER = "13800138000", PASSWORD = "123456", USER_ID = "1001", AREA_ID = "4401106001";
	/** The module cards of the seed config on the platform home (six modules, the installable one last). */
	protected static final int CARDS = 7;

	protected StubServer server;
	protected Application app;
	protected SharedPreferences prefs;
	/** The activities started and not yet stopped: their banners and countdowns would tick on into later tests. */
	private final Set<Activity> started = new LinkedHashSet<>();

	@Before
	public void startServer() {
		server = StubServer.start(URI.create(HttpConn.SERVER).getPort());
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity activity) {
				started.add(activity);
			}

			public void onActivityStopped(Activity activity) {
				started.remove(activity);
			}

			public void onActivityCreated(Activity activity, Bundle state) {}

			public void onActivityResumed(Activity activity) {}

			public void onActivityPaused(Activity activity) {}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}

			public void onActivityDestroyed(Activity activity) {}
		});
	}

	/** Ends the test as leaving the app would: its loads end, its activities stop, those that finished are destroyed. */
	@After
	public void stopServer() throws Exception {
		try {
			letLoadsEnd();
			Instrumentation system = ShadowInstrumentation.getInstrumentation();
			for (Activity activity : new ArrayList<>(started)) {
				system.callActivityOnPause(activity);
				system.callActivityOnStop(activity);
				if (activity.isFinishing()) {
					system.callActivityOnDestroy(activity);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			server.stop();
		}
	}

	/**
	 * Lets the loads that a test leaves running (its tasks, its progress dialogs) end within it: a late answer would
	 * come in the next test, where closing its dialog takes down a window whose pending frame that test's reset dropped.
	 * A web page's dialog closes only when a device finishes the page, so the wait is short.
	 */
	protected void letLoadsEnd() throws Exception {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 100 && (progressShowing() || tasks.getActiveCount() > 0); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Whether a progress dialog of the app still shows, that is, a load is still running. */
	protected static boolean progressShowing() {
		return ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d.isShowing() && (d instanceof UnLimitProgressDialog || d instanceof ProgressDialog));
	}

	/** Lets background threads and the main looper run until the condition holds. */
	protected void runUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The page at the address that the WebView loaded last, fetched from its server. */
	protected static String loadedPage(WebView page) throws IOException {
		try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Signs the seeded account in through LoginActivity, opened as the home's menu opens it, in the account's own area. */
	protected void signIn() throws Exception {
		prefs.edit().putString("area_id", AREA_ID).putString("area_name", "天河花园").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class).putExtra("change", true).putExtra("jump", "jump")).setup().get();
		((EditText) login.findViewById(R.id.actv_account)).setText(USER);
		((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		runUntil(() -> USER_ID.equals(prefs.getString("user_id", null)));
		runUntil(login::isFinishing);
		assertEquals(USER, prefs.getString("user_name", null));
	}
}

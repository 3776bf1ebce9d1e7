package com.velvalix.frame.bigdata.ums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.location.Location;
import android.location.LocationManager;

import com.velvalix.frame.bigdata.db.ActionHelper;
import com.velvalix.frame.bigdata.stubs.CollectServer;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

/**
 * Test setup shared by the three parts. The SDK keeps its state in statics, and each test class
 * runs in its own JVM: there the first start() starts the stand-in server and inits UmsAgent once,
 * with that test's Application, which the SDK then keeps, as in an app's process. Robolectric
 * hands later tests new SharedPreferences objects for it, so a job that writes a setting outside
 * PreInfo and reads it through PreInfo (or the other way) is tested in the first test of a class.
 */
public class Sdk {
	public static final String KEY = "test-key";
	public static CollectServer server;
	public static Application app;

	public static void start(long uploadIntervalSeconds) throws Exception {
		// As an app's manifest does: Robolectric's default package has no versionName, and its
		// package state is new in each test.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
		info.versionName = "1.0";
		shadowOf(pm).installPackage(info);
		// The version is reinstalled on every call, before this check, because each test gets new
		// package state; only what follows runs once.
		if (server != null)
			return;
		server = new CollectServer(0, uploadIntervalSeconds, 1, 300, 3600000);
		app = RuntimeEnvironment.getApplication();
		UmsAgent.init(app, KEY, server.uploadUrl(), server.tokenUrl(), false);
		// Returns only after the SDK has fetched a token, so the first test does not race the
		// token request.
		await(() -> server.tokensIssued() > 0);
		// Then drains anything init posted to the SDK's thread.
		idle();
	}

	/** A new stand-in on the same port: it knows none of the tokens the old one issued. */
	public static void restartServer() throws Exception {
		int port = server.port();
		server.stop();
		server = new CollectServer(port, 1, 1, 300, 3600000);
	}

	/** An init with an empty key is refused: an event after it is not stored. */
	public static void assertEmptyKeyRefused() throws Exception {
		UmsAgent.init(RuntimeEnvironment.getApplication(), "", null, null, false);
		UmsAgent.onEvent("refused", "x");
		idle();
		// An empty batch means the event after the refused init left no line.
		assertEquals("", ActionHelper.getInstance(RuntimeEnvironment.getApplication()).getActions(false));
	}

	/** The device's last known location: GPS, 31.5, 120.25. */
	public static void setLastKnownLocation() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.5);
		location.setLongitude(120.25);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Waits until UmsAgent's thread has run all that is posted to it now. */
	public static void idle() throws Exception {
		// The SDK's worker is found by its thread name; if no such thread exists the method
		// returns at once.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("UmsAgent")) {
				CountDownLatch done = new CountDownLatch(1);
				// The latch is queued behind what is already posted, so its countdown means those
				// messages have run; a message posted with a delay still in the future is not
				// waited for.
				new Handler(((HandlerThread) thread).getLooper()).post(done::countDown);
				assertTrue(done.await(20, TimeUnit.SECONDS));
			}
		}
	}

	/** The stored lines of one batch, as getActions hands them out; they stay stored. */
	public static String stored() {
		// false leaves the batch stored, so two calls in a row see the same lines.
		return ActionHelper.getInstance(app).getActions(false);
	}

	/** The stored lines of one batch, as getActions hands them out; the batch is then deleted. */
	public static String take() throws Exception {
		idle();
		ActionHelper helper = ActionHelper.getInstance(app);
		String batch = helper.getActions(false);
		// The batch just read is deleted, so the next take starts with later lines.
		helper.deleteActions();
		return batch;
	}

	/** The one line stored since the last take. */
	public static String line() throws Exception {
		// Quoted because the separator may hold regex characters such as "|" or backslashes.
		String[] lines = take().split(Pattern.quote(UmsAgent.SPLIT));
		assertEquals(1, lines.length);
		return lines[0];
	}

	/** The action's own fields of a line: title, passive object, ... action type. */
	public static List<String> own(String line) {
		// Indices 14 to 23 of the 24 fields.
		return fields(line).subList(14, 24);
	}

	public static List<String> fields(String line) {
		// The -1 limit keeps trailing empty fields, so a line whose last values are unset still
		// splits into all 24.
		return Arrays.asList(line.split(UmsConstants.fileSep, -1));
	}

	/** The fields of the first line the server has kept with this title. */
	public static List<String> uploaded(String title) throws Exception {
		String[] found = new String[1];
		// peek records the matching line before findFirst stops; a server line with fewer than 15
		// fields would throw inside the condition.
		await(() -> server.lines().stream().filter(l -> fields(l).get(14).equals(title))
				.peek(l -> found[0] = l).findFirst().isPresent());
		return fields(found[0]);
	}

	public static void await(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// Fails once 20 s have passed since the call without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
}

/*
 * Helpers shared by all screen tests: they start activities through Robolectric and read what was
 * started next from the application's queue of started intents. Work done on background threads
 * reaches the UI only when the main looper is idled, which awaitNext does while it polls. The
 * pictures posted come from jpeg.
 */
package selrabex.alchemysnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import imagesvc.ImageService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** What the tests do as the user: start screens, press buttons, rows and menu items, wait for the next screen. */
final class Screens {

	/** The image service stand-in, running for each test. */
	static final class Service extends ExternalResource {
		HttpServer server;

		@Override
		protected void before() throws IOException {
			// start binds a free local port and points http.proxyHost and http.proxyPort at it, so
			// the app's requests reach this server; stopping it makes them fail.
			server = ImageService.start();
		}

		@Override
		protected void after() {
			server.stop(0);
		}
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs create, start and resume and makes the window visible, so views exist before
		// the caller clicks.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static AlchemySnap startScreen() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage("selrabex.alchemysnap");
		return open(AlchemySnap.class, launch);
	}

	static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static Intent next() {
		// Takes and removes the next started intent, or gives null when nothing was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next screen started, and that it is the expected one. */
	static Intent next(Class<? extends Activity> expected) {
		Intent intent = next();
		// When nothing was started, intent is null and the test fails here.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Waits until the background work posts its outcome and it starts the next screen. */
	static Intent awaitNext(Class<? extends Activity> expected) throws InterruptedException {
		// Polls every 10 ms for up to 1000 rounds, about ten seconds, and idles the main looper
		// each round so runnables posted by worker threads run. peek leaves the intent in place
		// for next to take.
		for (int k = 0; k < 1000 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; k++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return next(expected);
	}

	/** The active connection: a ConnectivityManager type, or -1 for none. */
	static void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection; any other type gives a connected, available
		// network with subtype 0.
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
			NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Camera Search from the start screen, and its preview surface shown. */
	static CamPreview openCamera(AlchemySnap start) {
		clickButton(start, R.id.camsearch);
		CamPreview preview = open(CamPreview.class, next(CamPreview.class));
		// The fake holder's registered callbacks are called by hand, first created and then
		// changed, as a real surface would call them.
		for (SurfaceHolder.Callback callback : holder(preview).getCallbacks()) {
			callback.surfaceCreated(holder(preview));
		}
		changeSurface(preview);
		return preview;
	}

	static void changeSurface(CamPreview preview) {
		for (SurfaceHolder.Callback callback : holder(preview).getCallbacks()) {
			// Calling this again re-runs the preview's surfaceChanged with a 640x480 surface,
			// which SettingsTest uses to make the camera settings be applied again after the
			// network changes.
			callback.surfaceChanged(holder(preview), PixelFormat.RGBA_8888, 640, 480);
		}
	}

	private static ShadowSurfaceView.FakeSurfaceHolder holder(CamPreview preview) {
		return shadowOf((SurfaceView) preview.findViewById(R.id.surface)).getFakeSurfaceHolder();
	}

	static Camera camera(CamPreview preview) {
		// Reads CamPreview's private field named camera by reflection, so renaming that field
		// breaks these tests.
		return ReflectionHelpers.getField(preview, "camera");
	}

	static void clickButton(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void clickMenu(Activity activity, String title) {
		// A fresh menu is filled through onCreateOptionsMenu each time, so the items match what
		// the activity builds now.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int k = 0; k < menu.size(); k++) {
			MenuItem item = menu.getItem(k);
			if (item.getTitle().equals(title)) {
				((RoboMenuItem) item).click();
				return;
			}
		}
		fail("no menu item " + title);
	}

	static String rows(Activity activity) {
		ListView list = activity.findViewById(R.id.list);
		StringBuilder rows = new StringBuilder();
		for (int k = 0; k < list.getAdapter().getCount(); k++) {
			rows.append(k > 0 ? "|" : "").append(list.getAdapter().getItem(k));
		}
		return rows.toString();
	}

	static void clickRow(Activity activity, String label) {
		ListView list = activity.findViewById(R.id.list);
		for (int k = 0; k < list.getAdapter().getCount(); k++) {
			if (list.getAdapter().getItem(k).equals(label)) {
				// Clicks by position with no view, passing the position as the row id too.
				list.performItemClick(null, k, k);
				return;
			}
		}
		fail("no row " + label);
	}

	/** A JPEG with the given comment segments, each naming one entity for the image service. */
	static byte[] jpeg(String... comments) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xff);
		out.write(0xd8);
		for (String comment : comments) {
			byte[] text = comment.getBytes(StandardCharsets.UTF_8);
			out.write(0xff);
			out.write(0xfe);
			// The length field is two bytes, high byte first, and counts itself; write keeps only
			// the low eight bits, so the next write gives the low byte. For example, the 15-byte
			// Thames|River||| gives 17, written as 0x00 0x11, and text must stay under 65534
			// bytes.
			out.write((text.length + 2) >> 8);
			out.write(text.length + 2);
			out.write(text, 0, text.length);
		}
		// With no comments the result is just the four bytes FF D8 FF D9.
		out.write(0xff);
		out.write(0xd9);
		return out.toByteArray();
	}
}

/*
 * Drives the camera search screen under Robolectric against the local image service. A picture,
 * either shot through the camera key and autofocus or passed straight to onPictureTaken as a built
 * JPEG, is posted, and each test checks which screen comes next and what it carries. The Service
 * rule gives every test a fresh server.
 */
package selrabex.alchemysnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selrabex.alchemysnap.Screens.*;

import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CameraSearchTest {

	@Rule
	public final Service service = new Service();

	/**
	 * Presses the camera key and requires the preview to have asked for autofocus, then reports
	 * autofocus success, which leads the preview on to take the picture.
	 */
	private static void focusAndShoot(CamPreview preview) {
		preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		Camera camera = camera(preview);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
	}

	@Test
	public void namesInThePictureAreListed() throws Exception {
		CamPreview preview = openCamera(startScreen());
		focusAndShoot(preview);
		// Robolectric's camera takes an empty picture, which is not a JPEG: the service refuses it.
		awaitNext(NoResults.class);

		preview.onPictureTaken(jpeg("Big Ben|Facility|Big Ben Clock Tower|51.5 -0.12|http://bigben.example",
			"Thames|River|||"), camera(preview));
		// A dialog is up while the post runs in the background, and it is gone once the results
		// screen starts.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Intent results = awaitNext(ResultsView.class);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, results.getIntExtra("numResults", 0));
		// The camera screen lists an entity's name field when it is set, so the first row reads
		// the full name. The second has a blank name and falls back to its text, with empty
		// strings for geo and site.
		assertEquals("Big Ben Clock Tower", results.getStringExtra("resultNum0"));
		assertEquals("Facility", results.getStringExtra("resultTypeNum0"));
		assertEquals("51.5 -0.12", results.getStringExtra("resultGeoNum0"));
		assertEquals("http://bigben.example", results.getStringExtra("resultUrlNum0"));
		assertEquals("Thames", results.getStringExtra("resultNum1"));
		assertEquals("River", results.getStringExtra("resultTypeNum1"));
		assertEquals("", results.getStringExtra("resultGeoNum1"));
		assertEquals("", results.getStringExtra("resultUrlNum1"));
		assertTrue(preview.isFinishing());
	}

	@Test
	public void foundNamesJoinTheHistoryOnceAndTheNewestHundredStay() throws Exception {
		// History entries are separated by colons and their fields joined by '=', with '#' for an
		// empty field.
		preferences().edit().putString("shistory", "Old=Person=#=#:Thames=River=#=#").commit();
		AlchemySnap start = startScreen();
		CamPreview preview = openCamera(start);
		preview.onPictureTaken(jpeg("Thames|River|||", "Big Ben|Facility||51.5 -0.12|"), camera(preview));
		awaitNext(ResultsView.class);
		clickButton(start, R.id.shistory);
		ResultsView history = open(ResultsView.class, next(ResultsView.class));
		// Thames was already saved, so only Big Ben is added, at the end after the existing
		// entries.
		assertEquals("Old|Thames|Big Ben|Go Back", rows(history));
		clickRow(history, "Big Ben");
		assertEquals("51.5 -0.12", next(ResultActions.class).getStringExtra("resultGeo"));

		StringBuilder hundred = new StringBuilder("Name0=Person=#=#");
		for (int k = 1; k < 100; k++) {
			hundred.append(":Name").append(k).append("=Person=#=#");
		}
		preferences().edit().putString("shistory", hundred.toString()).commit();
		preview = openCamera(start);
		preview.onPictureTaken(jpeg("Big Ben|Facility|||"), camera(preview));
		awaitNext(ResultsView.class);
		String saved = preferences().getString("shistory", "");
		// 100 seeded entries plus one new one make 101, so the oldest, Name0, is dropped to keep
		// 100. Fields are saved percent-encoded: a space as %20 and the empty marker # as %23.
		assertEquals(100, saved.split(":").length);
		assertTrue(saved.startsWith("Name1=Person=%23=%23:"));
		assertTrue(saved.endsWith(":Name99=Person=%23=%23:Big%20Ben=Facility=%23=%23"));
	}

	@Test
	public void tryAgainAfterNoConnectionTakesAnotherPicture() throws Exception {
		// With no active connection, the shot leads to the no-connection screen.
		network(-1);
		CamPreview preview = openCamera(startScreen());
		focusAndShoot(preview);
		Intent noConnection = next(NoConnection.class);
		NoConnection screen = open(NoConnection.class, noConnection);
		clickButton(screen, R.id.nrtryagain);
		// Hands the try-again result back to the camera screen, as Android would, which keeps it
		// open for another shot.
		shadowOf(preview).receiveResult(noConnection, shadowOf(screen).getResultCode(), null);
		assertFalse(preview.isFinishing());

		network(ConnectivityManager.TYPE_WIFI);
		focusAndShoot(preview);
		awaitNext(NoResults.class);
	}

	@Test
	public void unreachableServiceOpensNetError() throws Exception {
		// The server is stopped before the shot, so the post has nothing to connect to and the
		// network-error screen opens.
		service.server.stop(0);
		CamPreview preview = openCamera(startScreen());
		focusAndShoot(preview);
		awaitNext(NetError.class);
	}

	@Test
	public void pictureWithoutNamesOpensNoResultsWhoseCancelClosesTheCamera() throws Exception {
		CamPreview preview = openCamera(startScreen());
		preview.onPictureTaken(jpeg(), camera(preview));
		Intent noResults = awaitNext(NoResults.class);
		NoResults screen = open(NoResults.class, noResults);
		clickButton(screen, R.id.nrcancel);
		// Unlike try again, the cancel result makes the camera screen finish.
		shadowOf(preview).receiveResult(noResults, shadowOf(screen).getResultCode(), null);
		assertTrue(preview.isFinishing());
	}
}

/*
 * Checks the screen that posts the picture bytes from its cameraPhoto extra as soon as it opens.
 * It covers the results, a failed connection, and what happens when the user comes back from the
 * no-results screen.
 */
package selrabex.alchemysnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selrabex.alchemysnap.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImagePosterTest {

	@Rule
	public final Service service = new Service();

	@Test
	public void postedPhotoNamesAreListedAndAboutOpens() throws Exception {
		ImagePoster poster = open(ImagePoster.class, new Intent().putExtra("cameraPhoto",
			jpeg("Big Ben|Facility|Big Ben Clock Tower||", "Thames|River|||")));
		Intent results = awaitNext(ResultsView.class);
		assertEquals(2, results.getIntExtra("numResults", 0));
		// Unlike the camera screen, this one lists each entity's text, not its name field.
		assertEquals("Big Ben", results.getStringExtra("resultNum0"));
		assertEquals("Thames", results.getStringExtra("resultNum1"));
		clickMenu(poster, "About");
		next(AboutPage.class);
	}

	@Test
	public void unreachableServiceOpensNetError() throws Exception {
		service.server.stop(0);
		open(ImagePoster.class, new Intent().putExtra("cameraPhoto", jpeg("Thames|River|||")));
		awaitNext(NetError.class);
	}

	@Test
	public void backFromNoResultsHandsTheChoiceOnWithoutPostingAgain() throws Exception {
		ActivityController<ImagePoster> controller = Robolectric.buildActivity(ImagePoster.class,
			new Intent().putExtra("cameraPhoto", jpeg())).setup();
		Intent noResults = awaitNext(NoResults.class);
		// Leaves and comes back the way Android does when the no-results screen closes. Its result
		// must arrive before resume, as onActivityResult does.
		controller.pause().stop().restart().start();
		shadowOf(controller.get()).receiveResult(noResults, Activity.RESULT_FIRST_USER, null);
		controller.resume();
		// Gives any second post time to finish and idles the main looper so its outcome would
		// start a screen; no screen may start.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(next());
		assertTrue(controller.get().isFinishing());
		// The user's choice is handed on as this screen's own result code.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(controller.get()).getResultCode());
	}
}

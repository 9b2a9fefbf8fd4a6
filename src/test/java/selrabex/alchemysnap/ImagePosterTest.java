package selrabex.alchemysnap;

import static org.junit.Assert.assertEquals;
import static selrabex.alchemysnap.Screens.*;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import imagesvc.ImageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagePosterTest {

	@Test
	public void postedPhotoNamesAreListedAndAboutOpens() throws Exception {
		HttpServer service = ImageService.start();
		try {
			ImagePoster poster = open(ImagePoster.class, new Intent().putExtra("cameraPhoto",
				jpeg("Big Ben|Facility|Big Ben Clock Tower||", "Thames|River|||")));
			Intent results = next(ResultsView.class);
			assertEquals(2, results.getIntExtra("numResults", 0));
			assertEquals("Big Ben", results.getStringExtra("resultNum0"));
			assertEquals("Thames", results.getStringExtra("resultNum1"));
			clickMenu(poster, "About");
			next(AboutPage.class);
		} finally {
			service.stop(0);
		}
	}
}

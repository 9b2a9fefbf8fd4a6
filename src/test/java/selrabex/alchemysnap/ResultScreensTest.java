/*
 * Opens the screens for a single result directly from intents: the action list, the in-app page
 * and the about page. It checks the addresses built and the history entry saved.
 */
package selrabex.alchemysnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selrabex.alchemysnap.Screens.*;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

	private static final Intent BIG_BEN = new Intent().putExtra("resultText", "Big Ben")
		.putExtra("resultType", "Facility").putExtra("resultGeo", "51.5 -0.12")
		.putExtra("resultUrl", "http://bigben.example");

	@Test
	public void resultActionsOpenPagesAndRecordTheResultOnce() {
		ResultActions actions = open(ResultActions.class, BIG_BEN);
		// The website row shows the first ten characters of resultUrl in brackets.
		assertEquals("Search on Google|Search on Wikipedia|Search on Twitter|Go to Website [http://big]"
			+ "|Map this Location|Go Back", rows(actions));
		clickRow(actions, "Search on Google");
		Intent page = next(ResultWebView.class);
		// The search address carries resultText percent-encoded, with a space as %20, and the page
		// also gets the text itself.
		assertEquals("http://www.google.com/search?q=Big%20Ben", page.getStringExtra("resultUrl"));
		assertEquals("Big Ben", page.getStringExtra("resultText"));
		clickRow(actions, "Map this Location");
		// The map address puts the geo value in center with the space turned into an encoded
		// comma, so 51.5 -0.12 becomes 51.5%2C-0.12.
		assertEquals("http://maps.google.com/staticmap?zoom=5&size=320x320&center=51.5%2C-0.12",
			next(ResultWebView.class).getStringExtra("resultUrl"));
		clickRow(actions, "Go to Website [http://big]");
		assertEquals("http://bigben.example", next(ResultWebView.class).getStringExtra("resultUrl"));
		clickRow(actions, "Go Back");
		assertTrue(actions.isFinishing());

		// Opening the actions screen records its result, and a second open still leaves one entry.
		// Its fields are percent-encoded, so their colons and slashes never clash with the
		// separators.
		open(ResultActions.class, BIG_BEN);
		assertEquals("Big%20Ben=Facility=51.5%20-0.12=http%3A%2F%2Fbigben.example",
			preferences().getString("shistory", ""));
	}

	@Test
	public void inAppPageLoadsItsAddressAndGoesBack() {
		ResultWebView page = open(ResultWebView.class, new Intent()
			.putExtra("resultText", "Big Ben").putExtra("resultUrl", "http://bigben.example"));
		WebView web = page.findViewById(R.id.resultswebview2);
		assertEquals("http://bigben.example", shadowOf(web).getLastLoadedUrl());
		clickButton(page, R.id.webviewgoback2);
		assertTrue(page.isFinishing());
	}

	@Test
	public void aboutLogoShowsOnlyInPortrait() {
		// Qualifiers are set before opening so the layout resolves for that orientation. In
		// landscape the logo is INVISIBLE, which still keeps its space.
		RuntimeEnvironment.setQualifiers("port");
		AboutPage about = open(AboutPage.class, new Intent());
		assertEquals(View.VISIBLE, about.findViewById(R.id.aboutlogo).getVisibility());
		clickButton(about, R.id.aboutgoback);
		assertTrue(about.isFinishing());

		RuntimeEnvironment.setQualifiers("land");
		about = open(AboutPage.class, new Intent());
		assertEquals(View.INVISIBLE, about.findViewById(R.id.aboutlogo).getVisibility());
	}
}

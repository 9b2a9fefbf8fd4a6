/*
 * Checks the start screen's buttons and menu items and the search history it lists from the
 * shistory preference, including the empty case and clearing.
 */
package selrabex.alchemysnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static selrabex.alchemysnap.Screens.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Test
	public void buttonsAndMenuOpenTheirScreens() {
		AlchemySnap start = startScreen();
		clickButton(start, R.id.camsearch);
		next(CamPreview.class);
		clickButton(start, R.id.asettings);
		next(EditPrefs.class);
		clickMenu(start, "Camera Search");
		next(CamPreview.class);
		clickMenu(start, "About");
		next(AboutPage.class);

		clickButton(start, R.id.shistory);
		Intent history = next(ResultsView.class);
		// An empty history still sends one row, the placeholder, and clicking it closes the list.
		assertEquals(1, history.getIntExtra("numResults", 0));
		ResultsView results = open(ResultsView.class, history);
		assertEquals("History is empty|Go Back", rows(results));
		clickRow(results, "History is empty");
		assertTrue(results.isFinishing());
	}

	@Test
	public void searchHistoryListsSavedResultsAndClears() {
		// The first entry is percent-encoded, and the second uses # for its empty geo and site.
		preferences().edit().putString("shistory", "Big%20Ben=Facility=51.5%20-0.12=http%3A%2F%2Fbigben.example:Thames=River=#=#")
			.commit();
		AlchemySnap start = startScreen();
		clickButton(start, R.id.shistory);
		ResultsView history = open(ResultsView.class, next(ResultsView.class));
		// Rows show the decoded text in saved order, followed by Go Back.
		assertEquals("Big Ben|Thames|Go Back", rows(history));

		clickRow(history, "Big Ben");
		Intent actions = next(ResultActions.class);
		assertEquals("Big Ben", actions.getStringExtra("resultText"));
		assertEquals("Facility", actions.getStringExtra("resultType"));
		assertEquals("51.5 -0.12", actions.getStringExtra("resultGeo"));
		assertEquals("http://bigben.example", actions.getStringExtra("resultUrl"));
		clickRow(history, "Thames");
		// The # marker comes back as an empty string.
		assertEquals("", next(ResultActions.class).getStringExtra("resultUrl"));

		clickMenu(history, "Clear History");
		// Clearing closes the list, and the next history click builds its list again from the now
		// empty preference.
		assertTrue(history.isFinishing());
		clickButton(start, R.id.shistory);
		assertEquals("History is empty|Go Back", rows(open(ResultsView.class, next(ResultsView.class))));
	}
}

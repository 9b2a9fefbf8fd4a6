/*
 * Goes from the start screen into the settings and checks the defaults. It then shows that JPEG
 * quality follows the active connection type and that the external-browser option hands pages to
 * an outside viewer.
 */
package selrabex.alchemysnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static selrabex.alchemysnap.Screens.*;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsChangeCameraQualityAndWherePagesOpen() {
		AlchemySnap start = startScreen();
		clickButton(start, R.id.asettings);
		EditPrefs settings = open(EditPrefs.class, next(EditPrefs.class));
		ListPreference wifiQuality = (ListPreference) settings.findPreference("wifiquality");
		ListPreference mobileQuality = (ListPreference) settings.findPreference("mobilequality");
		// The defaults are quality 90 on wifi and 70 on mobile, scaling only on mobile, and pages
		// opened in-app.
		assertEquals("90", wifiQuality.getValue());
		assertEquals("70", mobileQuality.getValue());
		assertEquals(false, ((CheckBoxPreference) settings.findPreference("wifiscale")).isChecked());
		assertEquals(true, ((CheckBoxPreference) settings.findPreference("mobilescale")).isChecked());
		CheckBoxPreference externalBrowser = (CheckBoxPreference) settings.findPreference("externalbrowser");
		assertEquals(false, externalBrowser.isChecked());

		// setValue also saves the value to the shared preferences that the camera screen reads.
		wifiQuality.setValue("50");
		mobileQuality.setValue("100");
		network(ConnectivityManager.TYPE_WIFI);
		CamPreview preview = openCamera(start);
		assertEquals(50, camera(preview).getParameters().getInt("jpeg-quality"));
		network(ConnectivityManager.TYPE_MOBILE);
		// Re-firing surfaceChanged makes the camera pick the quality for the now-active mobile
		// connection.
		changeSurface(preview);
		assertEquals(100, camera(preview).getParameters().getInt("jpeg-quality"));

		externalBrowser.setChecked(true);
		ResultActions actions = open(ResultActions.class, new Intent().putExtra("resultText", "Big Ben")
			.putExtra("resultType", "Facility").putExtra("resultUrl", "").putExtra("resultGeo", ""));
		clickRow(actions, "Search on Google");
		Intent page = next();
		// With the option on, the search row sends an implicit view intent for the address, with
		// no component, instead of opening the in-app page.
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getComponent() == null);
		assertEquals("http://www.google.com/search?q=Big%20Ben", page.getDataString());
	}
}

/*
 * Inflates the settings from R.layout.preferences; each preference then saves its own changes to
 * the default shared preferences.
 */
package selrabex.alchemysnap;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: picture scale and quality per connection type, and where pages open.
 */
public class EditPrefs extends PreferenceActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.layout.preferences);
	}
}

/*
 * Shows a static about screen that follows the user's orientation preference and closes itself
 * either from its "go back" button or from a "Go Back" options menu item. In onCreate it compares
 * the display's pixel width and height once to decide whether the logo is shown. The remaining
 * lifecycle overrides only pass through to the superclass.
 */
package selrabex.alchemysnap;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class AboutPage extends Activity implements View.OnClickListener {

	public String mResultUrl;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		this.setContentView(R.layout.aboutscreen);
		Button goBack = (Button) findViewById(R.id.aboutgoback);
		goBack.setOnClickListener(this);

		setTitle("AlchemySnap - About");

		// Hide the logo in landscape, show it in portrait
		DisplayMetrics l_dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(l_dm);
		// Only a strictly wider display counts as landscape, so a square 800x800 display fails
		// this test and keeps the logo visible; INVISIBLE still reserves the logo's space in the
		// layout.
		if(l_dm.widthPixels > l_dm.heightPixels) {
			findViewById(R.id.aboutlogo).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.aboutlogo).setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The listener closes the page with finish and returns true to mark the click as handled.
		MenuItem item2 = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Go Back");
		item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Called when the "go back" button is clicked; closes the page.
	 */
	public void onClick(View v) {
		finish();
	}
}

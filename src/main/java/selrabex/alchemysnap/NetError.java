/*
 * Error screen whose Try Again and Cancel buttons finish with RESULT_FIRST_USER or
 * RESULT_CANCELED, the codes CamPreview.onActivityResult uses to stay open or close. Its options
 * menu adds a Try Again item that starts a new CamPreview without returning a result, plus an
 * About item.
 */
package selrabex.alchemysnap;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class NetError extends Activity {
	
	private View rootView;
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		// Lets the device or user set the orientation, unlike the landscape-locked camera screen.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER); // Change this to force horizontal/vertical
        setTitle("AlchemySnap - Error");

        
        View.OnClickListener CancelCallback = new View.OnClickListener() {
            public void onClick(View v) {
                // RESULT_CANCELED makes the calling screen close as well.
                setResult(RESULT_CANCELED);
                finish();
            }
        };
    	
        View.OnClickListener TryAgainCallback = new View.OnClickListener() {
            public void onClick(View v) {
                // Any code other than RESULT_CANCELED keeps the caller open so it can capture
                // again.
                setResult(RESULT_FIRST_USER);
                finish();
            }
        };
    	
        // The layout is set before findViewById so both buttons can be found and wired.
        setContentView(R.layout.neterror);
        Button tryAgain = (Button) findViewById(R.id.nrtryagain);
        tryAgain.setOnClickListener(TryAgainCallback);
        Button cancel = (Button) findViewById(R.id.nrcancel);
        cancel.setOnClickListener(CancelCallback);
    }
    
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem cItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Try Again");
		cItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				// Starts a fresh camera screen on top of this one; this screen stays open and sets
				// no result.
				Intent i = new Intent(NetError.this, CamPreview.class);
				startActivity(i);
				return true;
			}
			
		});
		
		MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "About");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				Intent i = new Intent(NetError.this, AboutPage.class);
				startActivity(i);
				return true;
			}
			
		});
		
		return true;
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}

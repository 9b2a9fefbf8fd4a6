package selrabex.alchemysnap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

/**
 * Screen shown when there are no results. It reports the user's choice to its caller through the
 * result code.
 */
public class NoResults extends Activity
{
	private View rootView;
        @Override
        public void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            setRequestedOrientation (android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER);

		setTitle("AlchemySnap - No Results");

		View.OnClickListener CancelCallback = new View.OnClickListener()
		{
			public void onClick(View v)
			{
			    // RESULT_CANCELED is also what the platform returns on the Back key, so Cancel
			    // and Back look the same to the caller.
			    setResult(RESULT_CANCELED);
			    finish();
			}
		};
		
		View.OnClickListener TryAgainCallback = new View.OnClickListener()
		{
			public void onClick(View v)
			{
			    // RESULT_FIRST_USER means try again, and the caller must check for exactly this
			    // value.
			    setResult(RESULT_FIRST_USER);
			    finish();
			}
		};

        setContentView(R.layout.noresults);
        // The same ids as in the noconnect layout, so both layouts must define them.
        Button tryAgain = (Button) findViewById(R.id.nrtryagain);
        tryAgain.setOnClickListener(TryAgainCallback);        
        Button cancel = (Button) findViewById(R.id.nrcancel);
        cancel.setOnClickListener(CancelCallback);        
    }
        
    @Override 
	public boolean onCreateOptionsMenu(Menu menu)
    {
    	// Both items use the id Menu.NONE and rely on their own listeners. This item opens
    	// CamPreview without finishing or setting a result.
    	MenuItem cItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Try Again");
        cItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	    public boolean onMenuItemClick(MenuItem item)
	    {
	        	Intent i = new Intent(NoResults.this, CamPreview.class);
				startActivity(i);
			return true;
	    }});    	

    	MenuItem item2 = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "About");
        item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	    public boolean onMenuItemClick(MenuItem item)
	    {
	        	Intent i = new Intent(NoResults.this, AboutPage.class);
				startActivity(i);
			return true;
	    }});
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

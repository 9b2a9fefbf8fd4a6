package selrabex.alchemysnap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

/**
 * Error screen that reports the user's choice back to the activity that started it, through the
 * result code.
 */
public class NoConnection extends Activity
{
	private View rootView;
        @Override
        public void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            setRequestedOrientation (android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER);

		setTitle("AlchemySnap - Error");
		
		View.OnClickListener CancelCallback = new View.OnClickListener()
		{
			public void onClick(View v)
			{
			    // RESULT_CANCELED is also what the platform returns on the Back key, so the caller
			    // sees Cancel and Back alike.
			    setResult(RESULT_CANCELED);
			    finish();
			}
		};
		
		View.OnClickListener TryAgainCallback = new View.OnClickListener()
		{
			public void onClick(View v)
			{
			    // RESULT_FIRST_USER asks the caller to retry, and the caller must test for this
			    // exact value.
			    setResult(RESULT_FIRST_USER);
			    finish();
			}
		};

        setContentView(R.layout.noconnect);
        // These button ids are also used by the noresults layout, so both layouts must keep
        // defining them.
        Button tryAgain = (Button) findViewById(R.id.nrtryagain);
        tryAgain.setOnClickListener(TryAgainCallback);        
        Button cancel = (Button) findViewById(R.id.nrcancel);
        cancel.setOnClickListener(CancelCallback);        
    }

    @Override 
	public boolean onCreateOptionsMenu(Menu menu)
    {
    	// Both menu items share the id Menu.NONE and are told apart only by their own listeners.
    	// Unlike the button, this item starts CamPreview directly, sets no result and leaves this
    	// screen on the back stack.
    	MenuItem cItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Try Again");
        cItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	    public boolean onMenuItemClick(MenuItem item)
	    {
	        	Intent i = new Intent(NoConnection.this, CamPreview.class);
				startActivity(i);
			return true;
	    }});    	
        
        MenuItem item2 = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "About");
        item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	    public boolean onMenuItemClick(MenuItem item)
	    {
	        	Intent i = new Intent(NoConnection.this, AboutPage.class);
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

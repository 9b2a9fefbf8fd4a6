/*
 * Loads the URL passed as the "resultUrl" extra into a WebView and shows the "resultText" extra in
 * the title. The on-screen button and the Go Back menu item both finish the activity, returning to
 * whichever screen started it, such as ResultActions, while About opens on top of it.
 */
package selrabex.alchemysnap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class ResultWebView extends Activity implements View.OnClickListener
{    
    public String mResultUrl;
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		setContentView(R.layout.webview);
        Button goBack = (Button) findViewById(R.id.webviewgoback2);
        goBack.setOnClickListener(this); 
		Bundle extras = getIntent().getExtras();
		// These defaults leave an empty title suffix and an empty URL when the intent carries no
		// extras.
		String l_url = "";
		String l_text = "";
		if (extras != null) {
			l_url  = extras.getString("resultUrl");
			l_text = extras.getString("resultText");
		}
		
		mResultUrl = l_url;
		setTitle("AlchemySnap - " + l_text);
        WebView wv = (WebView) findViewById(R.id.resultswebview2);
        wv.loadUrl(l_url);
    }

   @Override 
	public boolean onCreateOptionsMenu(Menu menu)
    {
       
    	// Both items share the id Menu.NONE and rely on their own listeners. Go Back finishes
    	// just like the on-screen button and returns to the calling screen.
    	MenuItem item2 = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Go Back");
        item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	    public boolean onMenuItemClick(MenuItem item)
	    {
	    	ResultWebView.this.finish();
			return true;
	    }});    	
        
    	MenuItem item3 = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "About");
        item3.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	    public boolean onMenuItemClick(MenuItem item)
	    {
	    	// AboutPage opens on top, so this page stays on the back stack and is shown again when
	    	// About closes.
	    	Intent i = new Intent(ResultWebView.this, AboutPage.class);
			startActivity(i);
			return true;
	    }});    	
        
        
        return true;
    }

    @Override
    public void onClick(View v)
    {
    	finish();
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

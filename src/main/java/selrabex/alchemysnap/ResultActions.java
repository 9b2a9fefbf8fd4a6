/*
 * Shows the actions available for one recognised result and records that result in a saved search
 * history. onCreate reads the result's text, type, URL and geo string from the launching intent,
 * builds a list whose entries depend on which of URL and geo are non-empty, then merges the result
 * into the "shistory" preference. onItemClick later dispatches on the label text of the tapped
 * entry, opening a search, website or map either in ResultWebView or in an external viewer,
 * according to the "externalbrowser" preference.
 */
package selrabex.alchemysnap;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ViewFlipper;

public class ResultActions extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Holds the labels built in onCreate; onItemClick reads the tapped label back from it to
     * decide which action to run.
     */
    ArrayAdapter listViewArrayAdapter;
    public String mResultText;
    public String mResultType;
    public String mResultUrl;
    public String mResultGeo;    
    public ViewFlipper mFlipper;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.list);
        Button goBack = (Button) findViewById(R.id.webviewgoback);
        goBack.setOnClickListener(this);
        
        // The list building, the history merge and every later tap read these four fields, so they
        // are filled first.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mResultText = extras.getString("resultText");
            mResultType = extras.getString("resultType");
            mResultUrl = extras.getString("resultUrl");       
            mResultGeo = extras.getString("resultGeo");
        }
        
		setTitle("AlchemySnap - " + mResultText + " (" + mResultType + ")");
		
		String[] l_results;
		// The list always starts with the three searches and ends with Go Back; a website entry is
		// added when the URL is non-empty and a map entry when the geo string is non-empty, giving
		// 4, 5, 5 or 6 entries.
		if (mResultUrl.length() < 1 && mResultGeo.length() < 1) {
			l_results = new String[4];
			l_results[0] = "Search on Google";
			l_results[1] = "Search on Wikipedia";
			l_results[2] = "Search on Twitter";
			l_results[3] = "Go Back";
		}
		else if (mResultGeo.length() < 1) {
			l_results = new String[5];
			l_results[0] = "Search on Google";
			l_results[1] = "Search on Wikipedia";
			l_results[2] = "Search on Twitter";
            // Only the first 10 characters of the URL appear in the label, so a 25-character URL
            // is cut to 10 while a 6-character one is shown whole; onItemClick never parses this
            // label and treats any unmatched label as the website.
            int trimLen = mResultUrl.length();
            if (trimLen > 10)
                trimLen = 10;
            String trimUrl = mResultUrl.substring(0, trimLen);
			l_results[3] = "Go to Website [" + trimUrl + "]";						
			l_results[4] = "Go Back";
		}
		else if (mResultUrl.length() < 1) {
			l_results = new String[5];
			l_results[0] = "Search on Google";
			l_results[1] = "Search on Wikipedia";
			l_results[2] = "Search on Twitter";
			l_results[3] = "Map this Location";						
			l_results[4] = "Go Back";
		}
		else {
			l_results = new String[6];
			l_results[0] = "Search on Google";
			l_results[1] = "Search on Wikipedia";
			l_results[2] = "Search on Twitter";
            int trimLen = mResultUrl.length();
            if (trimLen > 10)
                trimLen = 10;
            String trimUrl = mResultUrl.substring(0, trimLen);
			l_results[3] = "Go to Website [" + trimUrl + "]";						
			l_results[4] = "Map this Location";						
			l_results[5] = "Go Back";
		}
		
        ListView listView = (ListView) findViewById(R.id.list);
        listViewArrayAdapter = new ArrayAdapter<String>(this, R.layout.listitem, l_results);
        listView.setAdapter(listViewArrayAdapter);
        listView.setFocusableInTouchMode(true);
        listView.setOnItemClickListener(this);
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // History is stored as "text=type=geo=url" entries joined by ':', each part URI-encoded and '#' meaning empty
        String l_history = preferences.getString("shistory", "");
        boolean l_add = true;
        int l_addOffset = 0;
        // Each array is one longer than the parsed entries, leaving a slot at the end for the
        // current result.
        String[] l_historyItems = l_history.split(":");
        String[] lResultStrings = new String[l_historyItems.length + 1];
        String[] lResultTypes= new String[l_historyItems.length + 1];
        String[] lResultGeo = new String[l_historyItems.length + 1];
        String[] lResultUrl = new String[l_historyItems.length + 1];

        // An empty preference would split into one empty entry, so it is handled as zero entries
        // instead.
        if (l_history.length() > 0) {
            for (int k = 0; k < l_historyItems.length; k++) {
                String[] l_historyItem = l_historyItems[k].split("=");
                // Encoded parts never contain '=', and empty geo or URL values are stored as '#',
                // so a valid entry splits into at least four parts; any entry with fewer makes the
                // whole stored history be dropped and rewritten with only the current result.
                if (l_historyItem.length < 4) {
                    l_historyItems = new String[0];
                    break;
                }
                // Parts are decoded only after splitting because Uri.encode escaped the ':' and
                // '=' separators when the values were stored.
                for (int m = 0; m < l_historyItem.length; m++) {
                    l_historyItem[m] = Uri.decode(l_historyItem[m]);
                }
                lResultStrings[k] = l_historyItem[0];
                lResultTypes[k] = l_historyItem[1];
                if (!l_historyItem[2].equals("#"))
                	lResultGeo[k] = l_historyItem[2];
                else
                	lResultGeo[k] = "";
                if (!l_historyItem[3].equals("#"))
                	lResultUrl[k] = l_historyItem[3];
                else
                	lResultUrl[k] = "";
            }
        }
        else {
            l_historyItems = new String[0];
        }

        // A result counts as already stored when both text and type match; its entry then keeps
        // its old position, geo and URL, and nothing is appended.
        for (int m = 0; m < l_historyItems.length; m++) {
            if (mResultText.equals(lResultStrings[m]) && mResultType.equals(lResultTypes[m])) {
                l_add = false;
                break;
            }
        }
        if (l_add) {
            lResultStrings[l_historyItems.length] = mResultText;
            lResultTypes[l_historyItems.length] = mResultType;
            lResultGeo[l_historyItems.length] = mResultGeo;
            lResultUrl[l_historyItems.length] = mResultUrl;
            l_addOffset++;
        }

        // Keep only the most recent 100 entries
        int l_storeTotal = l_historyItems.length + l_addOffset;
        int l_storeOffset = 0;
        if (l_storeTotal > 100) {
            l_storeOffset = l_storeTotal - 100;
            l_storeTotal = 100;
        }

        String l_storeString = "";
        for (int k = 0; k < l_storeTotal; k++) {
            if (l_storeString.length() > 0) {
                l_storeString += ":";
            }
            l_storeString += Uri.encode(lResultStrings[l_storeOffset + k]) + "=";
            l_storeString += Uri.encode(lResultTypes[l_storeOffset + k]) + "=";
            // An empty geo or URL is written as '#' because String.split drops trailing empty
            // strings, so an empty last part would leave fewer than four parts and fail the check
            // on the next read.
            String l_storeVal = lResultGeo[l_storeOffset + k];
            if (l_storeVal.length() == 0)
            	l_storeVal = "#";
            l_storeString += Uri.encode(l_storeVal) + "=";
            l_storeVal = lResultUrl[l_storeOffset + k];
            if (l_storeVal.length() == 0)
            	l_storeVal = "#";
            l_storeString += Uri.encode(l_storeVal);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("shistory", l_storeString);
        // commit writes the preference synchronously, before onCreate returns.
        editor.commit();
    }
    
    @Override 
	public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "About");
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	    public boolean onMenuItemClick(MenuItem item)
	    {
	        	Intent i = new Intent(ResultActions.this, AboutPage.class);
				startActivity(i);
			return true;
	    }});    	

    	return true;
    }
       
    /**
     * Only the goBack button is registered with this listener, so any click here closes the
     * screen.
     */
    public void onClick(View v)
    {
    	finish();
    }
	
	public void onItemClick(AdapterView av, View v, int position, long id)
    {
        // Dispatch goes by label text, so each string compared below must match the labels built
        // in onCreate exactly.
        String l_clickStr = (String)listViewArrayAdapter.getItem(position);        
        // The setting is read on every tap, so a change to it applies without reopening this
        // screen.
        boolean l_externalBrowser = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("externalbrowser", false);
        if (l_clickStr.equals("Go Back")) {
        	finish();
        }
        else if (l_clickStr.equals("Search on Google")) {
        	// Without the external-browser setting each action opens ResultWebView with the result
        	// text as title and the built URL; with it, an ACTION_VIEW intent hands the same URL
        	// to whichever app handles it.
        	if (!l_externalBrowser) {
	            Intent i = new Intent(this, ResultWebView.class);    	            
	            i.putExtra("resultText", mResultText);
	            i.putExtra("resultUrl", "http://www.google.com/search?q=" + Uri.encode(mResultText));
	            startActivity(i);
        	}
        	else {
        		Intent i = new Intent();                	    	    	
        		i.setAction(Intent.ACTION_VIEW);
        		i.setData(Uri.parse("http://www.google.com/search?q=" + Uri.encode(mResultText)));
        		startActivity(i);        		
        	}
        }
        else if (l_clickStr.equals("Search on Wikipedia")) {
        	if (!l_externalBrowser) {
	            Intent i = new Intent(this, ResultWebView.class);    	            
	            i.putExtra("resultText", mResultText);
	            i.putExtra("resultUrl", "http://www.google.com/search?btnI=I%27m+Feeling+Lucky&as_sitesearch=wikipedia.org&q=" + Uri.encode(mResultText));
	            startActivity(i);
        	}
        	else {
        		Intent i = new Intent();                	    	    	
        		i.setAction(Intent.ACTION_VIEW);
        		i.setData(Uri.parse("http://www.google.com/search?btnI=I%27m+Feeling+Lucky&as_sitesearch=wikipedia.org&q=" + Uri.encode(mResultText)));
        		startActivity(i);        		
        	}	            
        }
        else if (l_clickStr.equals("Search on Twitter")) {
        	if (!l_externalBrowser) {
	            Intent i = new Intent(this, ResultWebView.class);    	            
	            i.putExtra("resultText", mResultText);
	            i.putExtra("resultUrl", "http://search.twitter.com/search?q=" + Uri.encode(mResultText));
	            startActivity(i);
        	}
        	else {
        		Intent i = new Intent();                	    	    	
        		i.setAction(Intent.ACTION_VIEW);
        		i.setData(Uri.parse("http://search.twitter.com/search?q=" + Uri.encode(mResultText)));
        		startActivity(i);        		
        	}	            
        }
        else if (l_clickStr.equals("Map this Location")) {
        	// Spaces become commas for the map's center parameter, so a geo string of "40.7 -74.0"
        	// is sent as "40.7,-74.0".
        	String l_convGeo = mResultGeo.replace(' ', ',');
        	if (!l_externalBrowser) {
	            Intent i = new Intent(this, ResultWebView.class);    	            
	            i.putExtra("resultText", mResultText);
	            i.putExtra("resultUrl", "http://maps.google.com/staticmap?zoom=5&size=320x320&center=" + Uri.encode(l_convGeo));
	            startActivity(i);
        	}
        	else {
        		Intent i = new Intent();                	    	    	
        		i.setAction(Intent.ACTION_VIEW);
        		i.setData(Uri.parse("http://maps.google.com/staticmap?zoom=5&size=320x320&center=" + Uri.encode(l_convGeo)));
        		startActivity(i);        		
        	}	            
        }
        else {              
        	// Only the Go to Website label reaches this branch, and that label exists only when
        	// mResultUrl is non-empty.
        	if (!l_externalBrowser) {
	            Intent i = new Intent(this, ResultWebView.class);    	            
	            i.putExtra("resultText", mResultText);
	            i.putExtra("resultUrl", mResultUrl);
	            startActivity(i);
        	}
        	else {
        		Intent i = new Intent();                	    	    	
        		i.setAction(Intent.ACTION_VIEW);
        		i.setData(Uri.parse(mResultUrl));
        		startActivity(i);        		
        	}	            
        }        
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

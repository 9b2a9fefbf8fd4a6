/*
 * Serves as the start screen, where three buttons open the camera search, the settings editor, or
 * a results screen filled from saved search history. The history button turns one stored
 * preference string into numbered intent extras (resultNumK, resultTypeNumK, resultGeoNumK,
 * resultUrlNumK, plus numResults) for ResultsView. The options menu repeats camera search and adds
 * the about page, and onItemClick routes by the clicked adapter item's text. Lifecycle overrides
 * only defer to the superclass.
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
import android.widget.ViewFlipper;

public class AlchemySnap extends Activity implements AdapterView.OnItemClickListener {
    /** Objects for the List View */
    public ViewFlipper mFlipper;	
	ArrayAdapter listViewArrayAdapter;
	private View rootView;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.mainscreen);
        setTitle("AlchemySnap");
        
        
        Button cSearch = (Button) findViewById(R.id.camsearch);
        View.OnClickListener cSearchCallback = new View.OnClickListener() {
            public void onClick(View v) {
	            Intent i = new Intent(AlchemySnap.this, CamPreview.class);
	            startActivity(i);
            }
        };
        cSearch.setOnClickListener(cSearchCallback);
        
        Button aSettings = (Button) findViewById(R.id.asettings);
        View.OnClickListener aSettingsCallback = new View.OnClickListener() {
            public void onClick(View v) {
	            Intent i = new Intent(AlchemySnap.this, EditPrefs.class);
	            startActivity(i);
            }
        };
        aSettings.setOnClickListener(aSettingsCallback);
        
        Button sHistory = (Button) findViewById(R.id.shistory);
        View.OnClickListener sHistoryCallback = new View.OnClickListener() {
            public void onClick(View v) {
            	// Get history, loop into the result views
    			
    			SharedPreferences shPrefs = PreferenceManager.getDefaultSharedPreferences(AlchemySnap.this);
    			// Format: result1=type=geo=url:result2=type=geo=url:(etc), "#" marks an empty geo or url
    			String l_history = shPrefs.getString("shistory", "");
    			// Each colon-separated entry is one search, so "apple=Food=#=#:rose=Plant=park=#"
    			// gives two entries.
    			String l_historyItems[] = l_history.split(":");
    			String l_historyItem[];
    			String lResultStrings[] = new String[l_historyItems.length];
    			String lResultTypes[] = new String[l_historyItems.length];
    			String lResultGeo[] = new String[l_historyItems.length];
    			String lResultUrl[] = new String[l_historyItems.length];

          	    Intent i = new Intent(AlchemySnap.this, ResultsView.class);
          	    // This check is needed because "".split(":") returns one empty string, so without
          	    // the reset below an empty history would count as one result and never reach the
          	    // "History is empty" placeholder.
          	    if(l_history.length() > 0) {
	    			for(int k=0; k<l_historyItems.length; k++) {
	    				l_historyItem = l_historyItems[k].split("=");
	    				// Entries with fewer than four fields add no extras, yet numResults below
	    				// still counts them, leaving their index without result extras; fields
	    				// past the fourth are ignored.
	    				if(l_historyItem.length >= 4) {
	    					for(int m=0; m<l_historyItem.length; m++) {
	    						// Decoding happens after splitting, so a value stored
	    						// percent-encoded may contain ':' or '=' without breaking its
	    						// entry apart.
	    						l_historyItem[m] = Uri.decode(l_historyItem[m]);
	    					}
		    				lResultStrings[k] = l_historyItem[0];
		    				lResultTypes[k] = l_historyItem[1];
		    				i.putExtra("resultNum" + k, lResultStrings[k]);
		    				i.putExtra("resultTypeNum" + k, lResultTypes[k]);
		    				// A "#" placeholder keeps empty fields from vanishing, since split
		    				// drops trailing empty strings: "a=b==" would give only two fields and
		    				// be skipped. Here "#" is turned back into "".
		    				if(!l_historyItem[2].equals("#")) {
			    				lResultGeo[k] = l_historyItem[2];
		    				} else {
		    					lResultGeo[k] = "";
		    				}
		    				i.putExtra("resultGeoNum" + k, lResultGeo[k]);
		    				if(!l_historyItem[3].equals("#")) {
			    				lResultUrl[k] = l_historyItem[3];
		    				} else {
		    					lResultUrl[k] = "";
		    				}
		    				i.putExtra("resultUrlNum" + k, lResultUrl[k]);
	    				}
	    			}
          	    } else {
          	    	l_historyItems = new String[0];
          	    }
    			// An empty history still sends one "System" row reading "History is empty", so
    			// numResults is never zero.
    			if(l_historyItems.length < 1) {
              	    i.putExtra("numResults", 1);
              	    i.putExtra("resultNum0", "History is empty");
              	    i.putExtra("resultTypeNum0", "System");
              	    i.putExtra("resultGeoNum0", "");
              	    i.putExtra("resultUrlNum0", "");    				
    			} else {
              	    i.putExtra("numResults", l_historyItems.length);
    			}
    			i.putExtra("resultIsHistory", true);
	            startActivity(i);
            }
        };
        sHistory.setOnClickListener(sHistoryCallback);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each menu listener starts its activity and returns true to consume the click.
		MenuItem cItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Camera Search");
		cItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
	            Intent i = new Intent(AlchemySnap.this, CamPreview.class);
	            startActivity(i);
				return true;
			}
		});
		// Both menu items use the id Menu.NONE; each is handled only by its own listener.
		MenuItem item2 = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "About");
		item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
	            Intent i = new Intent(AlchemySnap.this, AboutPage.class);
	            startActivity(i);
				return true;
			}
		});
		return true;
	}
	
	public void onItemClick(AdapterView adapterView, View view, int position, long arg3) {
		// The clicked item's text picks the target: "Camera Search" and "Settings" open the same
		// screens as the buttons, and any other text advances the resultsviews flipper to its next
		// child.
		String l_clickStr = (String) listViewArrayAdapter.getItem(position);
		
		if(l_clickStr.equals("Camera Search")) {
            Intent i = new Intent(this, CamPreview.class);
            startActivity(i);			
		} else if(l_clickStr.equals("Settings")) {
            Intent i = new Intent(this, EditPrefs.class);
            startActivity(i);				
		} else {

			mFlipper = (ViewFlipper) findViewById(R.id.resultsviews);
			mFlipper.showNext();	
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
	
    public void setRootViewToRunFinishAnimOn(View root) {
        rootView = root;
    }
}

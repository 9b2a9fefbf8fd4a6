/*
 * Shows a list of results passed in as numbered intent extras, followed by a final "Go Back" row,
 * labelled as search results or as search history depending on a boolean extra. onCreate copies
 * each result's text, type, geo and URL into four parallel arrays and binds the text array to the
 * list. Tapping a row either closes the screen or opens ResultActions with that row's text and the
 * type, URL and geo stored at the same index. In history mode the options menu adds an item that
 * blanks the stored "shistory" preference and closes the screen.
 */
package selrabex.alchemysnap;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ResultsView extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * Parallel arrays: index i in each describes the same result, and the last slot holds the "Go
	 * Back" row.
	 */
	public String[] mResultStrings;
	public String[] mResultTypes;
	public String[] mResultGeo;
	public String[] mResultUrl;
	public boolean mResultIsHistory = false;
	/**
	 * Count of real results, not including the extra "Go Back" slot.
	 */
	int mNumResults = 0;
	ArrayAdapter listViewArrayAdapter;
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Set the right orientation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        
    	// Set the layout
        setContentView(R.layout.list);
        
        // Get any extras passed to this intent
        Bundle extras = getIntent().getExtras();
        
    	// Initialize our little arrays that we pass in as extras
        mResultStrings = new String[0];
		mResultTypes = new String[0];
		mResultGeo = new String[0];
		mResultUrl = new String[0];
		mNumResults = 0;
		
        if(extras != null) {
        	// Get whether these results are from a history tap
        	mResultIsHistory = extras.getBoolean("resultIsHistory");
        	
        	// Get the number of results
        	mNumResults = extras.getInt("numResults");

    		// Build the strings we need based on how many results came in
    		mResultStrings = new String[mNumResults+1];
    		mResultTypes = new String[mNumResults+1];
    		mResultGeo = new String[mNumResults+1];
    		mResultUrl = new String[mNumResults+1];
    		
    		for(int i=0;i<mNumResults;i++) {
    			mResultStrings[i] = extras.getString("resultNum"+i);
    			mResultTypes[i] = extras.getString("resultTypeNum"+i);
    			// Missing geo or URL extras become empty strings, so ResultActions later receives
    			// "" rather than null for them.
    			if(extras.getString("resultGeoNum"+i) != null) {
        			mResultGeo[i] = extras.getString("resultGeoNum"+i);    				
    			} else {
        			mResultGeo[i] = "";
    			}
    			if(extras.getString("resultUrlNum"+i) != null) {
        			mResultUrl[i] = extras.getString("resultUrlNum"+i);    				
    			} else {
        			mResultUrl[i] = "";
    			}
    		}
    		
    		mResultStrings[mNumResults] = "Go Back"; 
    		mResultTypes[mNumResults] = "";
    		mResultGeo[mNumResults] = "";
    		mResultUrl[mNumResults] = "";
    		
            ListView listView = (ListView) findViewById(R.id.list);

            // By using setAdapter method in listview we can add a string array to the list.
            
        	listViewArrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.listitem, mResultStrings );
        	listView.setAdapter(listViewArrayAdapter);
        	
        	// allow touching the items in the list
        	listView.setFocusableInTouchMode(true);

        	// tell listview to listen to itself for click events and return them to onItemClick
        	listView.setOnItemClickListener(this);
        }
        // The title is chosen after the extras are read, so an intent without extras falls back to
        // the search results title.
        if(mResultIsHistory) {
        	setTitle("AlchemySnap - Search History");        	
        } else {
        	setTitle("AlchemySnap - Search Results");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	if(mResultIsHistory) {
	    	// 1st menu item: Clear History
	    	MenuItem item2 = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Clear History");
	        item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	            public boolean onMenuItemClick(MenuItem item) {
	            	
	            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ResultsView.this);
	            	SharedPreferences.Editor prefsEditor = prefs.edit();
	            	// Writing an empty string to "shistory" clears the history, and commit writes
	            	// it synchronously before finish closes the screen.
	            	prefsEditor.putString("shistory","");
	            	prefsEditor.commit();
	            	finish();
	                return true;
	            }
	        });
    	}
    	
    	// 2nd menu item: About
        MenuItem item1 = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "About");
        // The About item is added in both modes, after Clear History when that item is present.
        item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
            	Intent i = new Intent(ResultsView.this, AboutPage.class);
                startActivity(i);
                return true;	
            }
        });
        
        return true;
    }
    
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id)
    {
    	int j;
    	String l_clickStr = (String) listViewArrayAdapter.getItem(position);
    	// These labels mark rows that are not results, so tapping them closes the screen instead
    	// of opening actions.
    	if(l_clickStr.equals("Go Back") || l_clickStr.equals("History is empty")) {
    		finish();
    	} else {

    		Intent i = new Intent(this, ResultActions.class);

    		i.putExtra("resultText",l_clickStr);
    		
    		// The loop stops before mNumResults, so the "Go Back" slot is never matched; if no
    		// entry matches, ResultActions receives only the text.
    		for(j=0;j<mNumResults;j++) {
    			// The adapter returns the same String objects held in mResultStrings, so comparing
    			// references finds the tapped row's index and copies that row's type, URL and geo.
    			if(mResultStrings[j] == l_clickStr) {
    				i.putExtra("resultType",mResultTypes[j]);
    				i.putExtra("resultUrl",mResultUrl[j]);
    				i.putExtra("resultGeo",mResultGeo[j]);
    				break;
    			}
    		}
    		startActivity(i);
    	}
    }

    @Override 
    protected void onSaveInstanceState(Bundle outState) { 
    	super.onSaveInstanceState(outState);
    } 


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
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
}

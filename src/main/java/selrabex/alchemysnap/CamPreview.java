/*
 * Camera screen that captures a JPEG on a key press, posts it to an image service and shows the
 * named entities the reply lists. Capture runs as a chain of callbacks: onKeyDown starts
 * autofocus, onAutoFocus takes the picture, onShutter sets JPEG quality, and onPictureTaken hands
 * the upload to a LongRunningActionDispatcher. The upload callable fills the parallel mResult
 * arrays, mNumResults and mNetError. onLongRunningActionFinished then reads them to merge results
 * into a stored history and open ResultsView, NetError or NoResults. isTakingPicture blocks a
 * second capture until that callback or onActivityResult clears it.
 */
package selrabex.alchemysnap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CamPreview extends Activity implements SurfaceHolder.Callback,
	Camera.PictureCallback, Camera.AutoFocusCallback, Camera.ShutterCallback,
	LongRunningActionCallback<Void>{
	
	private Camera camera;
	/**
	 * Set on a capture key press and cleared in onLongRunningActionFinished and onActivityResult;
	 * while true, further capture keys are consumed without starting autofocus.
	 */
	private boolean isTakingPicture = false;
	/**
	 * True from startPreview in surfaceChanged until surfaceDestroyed, so a surface resize stops
	 * the running preview before its parameters change.
	 */
	private boolean isPreviewRunning = false;
	private boolean isPreviewStarting = false;
	
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private LongRunningActionDispatcher<Void> dispatcher;
	
	/**
	 * JPEG bytes of the last picture; the upload callable reads this field when it runs.
	 */
	public byte[] mPhotoData;
	/**
	 * Parallel arrays filled by the upload callable: index j holds the display text, type, geo
	 * string and website of entity j, with "" where geo or website was absent. Only the first
	 * mNumResults entries are meaningful.
	 */
	public String[] mResultStrings;
	public String[] mResultTypes;
	public String[] mResultGeo;
	public String[] mResultUrl;
	ConnectivityManager connectivityManager;
	/**
	 * Set when the reply lacks a results or status element or the request throws; it selects the
	 * NetError screen over NoResults.
	 */
	public boolean mNetError = false;
	public int mNumResults = 0;
	
	// Download into a byte[]
	void downloadFile(String fileUrl) {
		URL myFileUrl = null;
		 try {
			 myFileUrl = new URL(fileUrl);
		 } catch (MalformedURLException e) {
		 	e.printStackTrace();
		 }
		 // mPhotoData is set to a one-byte array first, so if the connection or read fails it
		 // holds that and not the previous photo.
		 try {	
			 mPhotoData = new byte[1];
			 HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
			 conn.setDoInput(true);
			 conn.connect();
			 conn.getContentLength();
			 InputStream is = conn.getInputStream();
			 int nRead;
			 // The buffer is sized from the Content-Length header, and the loop repeats read
			 // because one call may return fewer bytes; a 5000-byte body read as 4096 then 904
			 // ends with nRead at 5000.
			 int nContentLength=conn.getContentLength();
			 byte[] ab = new byte[nContentLength];

			 nRead=0;
			 while (nRead < nContentLength) {
				 int nChunk = is.read(ab, nRead, nContentLength-nRead);
				 // Stream ended early
				 if (nChunk < 0) break;
				 nRead+=nChunk;
			 }
			 mPhotoData = ab; 
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
	}
	
	/**
	 * Runs when the upload callable returns. With results, it merges them into the saved history,
	 * keeps at most 100 entries, saves, and opens ResultsView. Otherwise it opens NetError if
	 * mNetError is set, else NoResults, and waits for that screen's result.
	 */
	public void onLongRunningActionFinished(Void result, Exception error) {
		isTakingPicture = false;
		
		if ((error == null) && (mNumResults>0)) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// History is one string: entries are separated by ":" and each entry's four fields by
			// "=". Each field is Uri-encoded, so separators inside text stay escaped, and an empty
			// geo or URL is written as "#". An entry with text Paris, type City and no geo or URL
			// is stored as Paris=City=#=#.
			String l_history = preferences.getString("shistory", "");
			String l_historyItems[] = l_history.split(":");
			String lResultStrings[];
			String lResultTypes[];
			String lResultGeo[];
			String lResultUrl[];

			// Sized for every stored entry plus every new result, the most that can exist before
			// trimming; an empty history string still splits into one item, leaving one spare
			// slot.
			lResultStrings = new String[l_historyItems.length + mNumResults];
			lResultTypes = new String[l_historyItems.length + mNumResults];
			lResultGeo = new String[l_historyItems.length + mNumResults];
			lResultUrl = new String[l_historyItems.length + mNumResults];

			if (l_history.length()>0) {
				for (int k=0; k<l_historyItems.length; k++) {
					String l_historyItem[] = l_historyItems[k].split("=");
					// An entry with fewer than four fields stops parsing and the history is
					// treated as empty, so new results are then written starting at index 0.
					if (l_historyItem.length<4) {
						// Invalid string. Break
						l_historyItems = new String[0];
						break;
					}
					for (int m=0; m<l_historyItem.length; m++) {
						l_historyItem[m] = Uri.decode(l_historyItem[m]);
					}
					lResultStrings[k] = l_historyItem[0];
					lResultTypes[k] = l_historyItem[1];
					if (!l_historyItem[2].equals("#")) {
						lResultGeo[k] = l_historyItem[2];
					} else {
						lResultGeo[k] = "";
					}
					if (!l_historyItem[3].equals("#")) {
						lResultUrl[k] = l_historyItem[3];
					} else {
						lResultUrl[k] = "";
					}
				}
			} else {
				l_historyItems = new String[0];
			}
			
			Intent i = new Intent(CamPreview.this, ResultsView.class);
			i.putExtra("numResults", mNumResults);
    		i.putExtra("resultIsHistory", false);
    		
    		// Add our results to current list, removing duplicates
    		int l_addOffset = 0;

    		for (int j=0; j<mNumResults; j++) {
    			// Every result goes into the intent as resultNumj, resultTypeNumj, resultGeoNumj
    			// and resultUrlNumj (for example resultNum0), whether or not it is new to the
    			// history.
    			i.putExtra("resultNum"+j, mResultStrings[j]);
    			i.putExtra("resultTypeNum"+j, mResultTypes[j]);
    			i.putExtra("resultGeoNum"+j, mResultGeo[j]);
    			i.putExtra("resultUrlNum"+j, mResultUrl[j]);
    			
    			boolean l_add = true;
    			
    			// A result is a duplicate when both its text and type match an entry loaded from
    			// history; entries appended earlier in this loop are not compared.
    			for (int m=0; m<l_historyItems.length; m++) {
    				if (mResultStrings[j].equals(lResultStrings[m]) &&
    						mResultTypes[j].equals(lResultTypes[m])) {
    					l_add = false;
    					break;
    				}
    			}
    			
    			if (l_add) {
    				lResultStrings[l_historyItems.length+l_addOffset] = mResultStrings[j];
    				lResultTypes[l_historyItems.length+l_addOffset] = mResultTypes[j];
    				lResultGeo[l_historyItems.length+l_addOffset] = mResultGeo[j];
    				lResultUrl[l_historyItems.length+l_addOffset] = mResultUrl[j];
    				l_addOffset++;
    			}
    		}
    		
    		// If we have too many, trim by discarding oldest history until we've got 100
    		int l_storeTotal = l_historyItems.length+l_addOffset;
    		int l_storeOffset = 0;
    		// The oldest entries sit at the front, so trimming skips that many from the start: 95
    		// stored plus 8 new gives 103, l_storeOffset 3, and entries 3 to 102 are saved.
    		if (l_storeTotal>100) {
    			l_storeOffset = l_storeTotal-100;
    			l_storeTotal = 100;
    		}
    		
			String l_storeString = "";

			for (int k=0; k<l_storeTotal; k++) {
				if (l_storeString.length()>0) {
					l_storeString += ":";
				}
				l_storeString += Uri.encode(lResultStrings[l_storeOffset+k]) + "=";
				l_storeString += Uri.encode(lResultTypes[l_storeOffset+k]) + "=";
				String l_storeVal = lResultGeo[l_storeOffset+k];
				if (l_storeVal.length()==0) l_storeVal = "#";
				l_storeString += Uri.encode(l_storeVal) + "=";
				l_storeVal = lResultUrl[l_storeOffset+k];
				if (l_storeVal.length()==0) l_storeVal = "#";
				l_storeString += Uri.encode(l_storeVal);
			}
			
			preferences.edit().putString("shistory", l_storeString).commit();

    		startActivity(i);
    		// This screen closes after handing off to ResultsView; the error screens are started
    		// for a result, so onActivityResult decides whether to stay.
    		finish();
		} else if (mNetError) {    		
    		Intent i = new Intent(CamPreview.this, NetError.class);
    		startActivityForResult(i, 1);
		} else {
			Intent i = new Intent(CamPreview.this, NoResults.class);
    		startActivityForResult(i, 1);
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.main);

        surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        connectivityManager = (ConnectivityManager) getSystemService
        (Context.CONNECTIVITY_SERVICE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // Change this to force horizontal/vertical
    }
    
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "About");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Intent i = new Intent(CamPreview.this, AboutPage.class);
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

	/**
	 * Back keeps its default behaviour. The d-pad centre and camera keys start a capture only when
	 * none is in progress. Any other key returns false and is not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
				keyCode == KeyEvent.KEYCODE_CAMERA) {
			result = true;
			if (!isTakingPicture) {
				isTakingPicture = true;
				camera.autoFocus(this);
			}
		}
		
		return result;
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

	public void surfaceCreated(SurfaceHolder holder) {
    	// Opens the camera once the surface exists; surfaceChanged then configures it and starts
    	// the preview.
    	camera = Camera.open();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if(isPreviewRunning) {
			camera.stopPreview();
		}
		Camera.Parameters params = camera.getParameters();
		// The preview uses the surface size minus 10 pixels of height: a 480x320 surface gives a
		// 480x310 preview.
		params.setPreviewSize(w, h-10);
		
		// Check preferences for scaling/compression options
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// With no connected network the defaults stay: no scaling and quality "100". On Wi-Fi the
		// defaults are no scaling and "90". Other networks default to half size and "70".
		boolean l_doScale = false;
		String l_quality = "100";
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) { 
			if (networkInfo.isConnected()) {
				// Check the kind of connection
				if (networkInfo.getType()==ConnectivityManager.TYPE_WIFI) {
					l_doScale = preferences.getBoolean("wifiscale", false);
					l_quality = preferences.getString("wifiquality", "90");
				} else {
					l_doScale = preferences.getBoolean("mobilescale", true);
					l_quality = preferences.getString("mobilequality", "70");
				}
			}
		}
		
		if (l_doScale) {
			// Halves both dimensions of the current picture size, so 2048x1536 becomes 1024x768.
			params.setPictureSize(params.getPictureSize().width/2, params.getPictureSize().height/2);
		}

        params.setPictureFormat(PixelFormat.JPEG);
        // Quality is stored as a string preference; a non-numeric value makes parseInt throw
        // NumberFormatException here.
        params.set("jpeg-quality", Integer.parseInt(l_quality));

        camera.setParameters(params);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // Pass the checked exception on unchanged
            throw rethrow(e);
        }
        camera.startPreview();
        isPreviewRunning = true;
	}

    public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview is stopped before release; the next surfaceCreated opens the camera again.
		camera.stopPreview();
		isPreviewRunning = false;
		camera.release();
    }
    
    /**
     * Called from takePicture at capture time. It recomputes JPEG quality from the current network
     * and preferences and applies it. Picture size is left as surfaceChanged set it.
     */
    public void onShutter() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean l_doScale = false;
		String l_quality = "100";
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) { 
			if (networkInfo.isConnected()) {
				// Check the kind of connection
				if (networkInfo.getType()==ConnectivityManager.TYPE_WIFI) {
					l_doScale = preferences.getBoolean("wifiscale", false);
					l_quality = preferences.getString("wifiquality", "90");
				} else {
					l_doScale = preferences.getBoolean("mobilescale", true);
					l_quality = preferences.getString("mobilequality", "70");
				}
			}
		}   

    	Camera.Parameters params = camera.getParameters();
        params.setPictureFormat(PixelFormat.JPEG);
        params.set("jpeg-quality", Integer.parseInt(l_quality));
        camera.setParameters(params);
 	}
    
	public void onAutoFocus(boolean success, Camera camera) {
		// Takes the picture whether or not focus succeeded; this activity serves as both the
		// shutter and the JPEG callback, and there is no raw callback.
		camera.takePicture(this, null, this);
	}
	
	public void onPictureTaken(byte[] data, Camera camera2) {
		mPhotoData = data;
		
		try {
			// Reset before each upload so counts and error flags from a previous capture cannot
			// carry over.
			mNumResults = 0;
			mNetError = false;
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			boolean l_doScale = false;
			String l_quality = "100";
			boolean isConnected = false;
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) { 
				if (networkInfo.isConnected()) {
					isConnected = true;
					// Check the kind of connection
					if (networkInfo.getType()==ConnectivityManager.TYPE_WIFI) {
						l_doScale = preferences.getBoolean("wifiscale", false);
						l_quality = preferences.getString("wifiquality", "90");
					} else {
						l_doScale = preferences.getBoolean("mobilescale", true);
						l_quality = preferences.getString("mobilequality", "70");
					}
				}
			}
			
			// No network? Send them to a connect screen and return
			if (!isConnected) {
				Intent i = new Intent(CamPreview.this, NoConnection.class);
				startActivityForResult(i, 1);
			} else {
				// Connected. Run the long operation			    	    					
				dispatcher = new LongRunningActionDispatcher<Void>(this,this);
				dispatcher.startLongRunningAction(new Callable<Void>() {
					public Void call() throws Exception {
						try { 
						    URL url = new URL("http://api-one.imagesvc.example/calls/image/ImageGetRankedNamedEntities?apikey=YOUR_API_KEY&mode=raw&showSourceText=0&language=english");
						    HttpURLConnection con = (HttpURLConnection)url.openConnection();
						    // The raw JPEG bytes form the POST body, and the XML reply is read
						    // from the same connection.
						    con.setRequestMethod("POST");
						    con.setDoOutput(true);
						    con.setDoInput(true);
						    con.connect();

						    // Get our photo data and load it
						    OutputStream out = con.getOutputStream();
						    out.write(mPhotoData);
						    out.flush();
						    out.close();
							   
						    // Read the response from the server   
						    InputStream in = con.getInputStream();
						    
						    // Parse the XML response
						    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						    try {
						    	// Rejects DOCTYPE declarations where the parser supports this
						    	// feature. A parser without it throws
						    	// ParserConfigurationException, which is ignored, so parsing goes
						    	// on with entity expansion off.
						    	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						    } catch (ParserConfigurationException e) {
						    	// Feature not supported by this parser
						    }
						    dbf.setExpandEntityReferences(false);
						    DocumentBuilder db = dbf.newDocumentBuilder();
						    Document doc = db.parse(in);
						    Element results;
						    NodeList resultsL = doc.getElementsByTagName("results");
						    // A reply missing the results or status element is reported as a
						    // network error.
						    if (resultsL.getLength()<1) {
							    mNetError = true;
								return null;
						    } else {
							    results = (Element)doc.getElementsByTagName("results").item(0);
						    }

						    Element status;
						    NodeList statusL = results.getElementsByTagName("status");
						    if (statusL.getLength()<1) {
							    mNetError = true;
								return null;
						    } else {
							    status = (Element)results.getElementsByTagName("status").item(0);
						    }

						    String statusTxt = status.getChildNodes().item(0).getNodeValue();

						    // A status other than "OK", or zero entities, returns with mNetError
						    // false and mNumResults 0, which leads to NoResults.
						    if (!statusTxt.equals("OK")) {
						    	// The Status is not valid on the results XML
						    	return null;
						    }
						    else {
						    	// Success! But do we have any results?
							    int numEntities = results.getElementsByTagName("entity").getLength();
							    if (numEntities==0) {
							    	return null;
							    }
							    mResultStrings = new String[numEntities];
							    mResultTypes = new String[numEntities];
							    mResultGeo = new String[numEntities];
							    mResultUrl = new String[numEntities];
							    
							    // For each entity a resolved name replaces the raw text when
							    // present; type is read unconditionally, while geo and website
							    // default to "".
							    for (int j = 0; j < numEntities; j++) {
							    	Element entity = (Element)results.getElementsByTagName("entity").item(j);
									Element eText = (Element)entity.getElementsByTagName("text").item(0);
									String entityTxt = eText.getChildNodes().item(0).getNodeValue();
									
									// Do we have a resolved name? This will be the proper
									// string for this entity...
									NodeList resolvedName = entity.getElementsByTagName("name");
									if (resolvedName.getLength()>0) {
										Element rText = (Element)entity.getElementsByTagName("name").item(0);
										entityTxt = rText.getChildNodes().item(0).getNodeValue();
									}
										
									Element eType = (Element)entity.getElementsByTagName("type").item(0);
									String entityType = eType.getChildNodes().item(0).getNodeValue();
									String entityGeo = "";
									NodeList resolvedGeos = entity.getElementsByTagName("geo");
								    if (resolvedGeos.getLength()>0) {
										Element rGeo = (Element)entity.getElementsByTagName("geo").item(0);
								    	entityGeo = rGeo.getChildNodes().item(0).getNodeValue();
								    }
								    String entityUrl = "";
									NodeList resolvedUrls = entity.getElementsByTagName("website");
								    if (resolvedUrls.getLength()>0) {
										Element rUrl = (Element)entity.getElementsByTagName("website").item(0);
								    	entityUrl = rUrl.getChildNodes().item(0).getNodeValue();
								    }
																
									mResultStrings[j] = entityTxt;
									mResultTypes[j] = entityType;
									mResultGeo[j] = entityGeo;
									mResultUrl[j] = entityUrl;
							    }
							    // The count is set only after every array slot is filled, so it
							    // always matches the filled entries.
							    mNumResults = numEntities;
							    return null;
						    }
						} catch (IOException e) {		
						} catch (ParserConfigurationException e) {	    
						} catch (SAXException e) {		
						} catch (Exception e) {
						}
					    // Any exception during the request or parsing ends here, reporting a
					    // network error with no results.
					    mNumResults = 0;
					    mNetError = true;
						return null;
					}
				}, "","");

			}
		} catch (Exception e) {
			// Send them to an error screen and return
			Intent i = new Intent(CamPreview.this, NetError.class);
			startActivityForResult(i, 1);
		}
	 }
	
	/**
	 * A child screen returning RESULT_CANCELED closes this one too; any other code keeps it open
	 * with isTakingPicture cleared so the next key press captures again.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		isTakingPicture = false;
		if (resultCode == RESULT_CANCELED) {
			finish();
		}
	}

	/**
	 * Throws any Throwable without declaring it. The cast to T is unchecked, so nothing is checked
	 * at run time and the original exception propagates. It never returns; the RuntimeException
	 * return type only lets callers write throw rethrow(e).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
   
}

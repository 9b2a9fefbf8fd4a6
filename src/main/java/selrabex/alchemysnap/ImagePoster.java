/*
 * Upload screen that takes a photo from the "cameraPhoto" extra, shows a progress layout and posts
 * the bytes to an image service on a background thread. Entity texts from the XML reply go to
 * ResultsView. A non-OK status or no entities opens NoResults, and I/O or parse errors open
 * NetError. onActivityResult passes each child screen's result code on to this screen's caller and
 * finishes.
 */
package selrabex.alchemysnap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ImagePoster extends Activity {

	/**
	 * JPEG bytes from the launching intent; stays null when the intent has no extras.
	 */
	private byte[] mResultPhoto;
	/**
	 * onStart runs again whenever the activity returns to the foreground; this flag limits each
	 * instance to one upload.
	 */
	private boolean mPosted = false;
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	
		View.OnClickListener CancelCallback = new View.OnClickListener() {
		    public void onClick(View v) {
		        setResult(RESULT_CANCELED);
		        finish();
		    }
		};
		
		View.OnClickListener TryAgainCallback = new View.OnClickListener() {
		    public void onClick(View v) {
		        setResult(RESULT_FIRST_USER);
		        finish();
		    }
		};
	
		setContentView(R.layout.progress);
			
		Bundle extras = getIntent().getExtras();
		
	     if(extras !=null)
	     {
	    	 this.mResultPhoto = extras.getByteArray("cameraPhoto");
	
	     }	

	}

		public boolean onCreateOptionsMenu(Menu menu) {
			MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "About");
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	
				public boolean onMenuItemClick(MenuItem item) {
					Intent i = new Intent(ImagePoster.this, AboutPage.class);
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

		@Override
		protected void onStart() {
		    super.onStart();
		    if (mPosted) return;
		    mPosted = true;
			            
		    // The network work runs on a new thread so onStart returns at once; the follow-up
		    // screens are started from that thread.
		    new Thread(new Runnable() { public void run() {
		    try {       
			    URL url = new URL("http://api-two.imagesvc.example/calls/image/ImageGetRankedNamedEntities?apikey=YOUR_API_KEY&mode=raw&showSourceText=0&language=english");
			    HttpURLConnection con = (HttpURLConnection)url.openConnection();
			    con.setRequestMethod("POST");
			    con.setDoOutput(true);
			    con.setDoInput(true);
			    con.connect();

			    OutputStream out = con.getOutputStream();
			    out.write(mResultPhoto);
			    out.flush();
			    out.close();
				   
			    InputStream in = con.getInputStream();
			    
			    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			    try {
			    	// Rejects DOCTYPE declarations where supported; an unsupported feature is
			    	// ignored and entity references are still left unexpanded.
			    	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			    } catch (ParserConfigurationException e) {
			    	// Feature not supported by this parser
			    }
			    dbf.setExpandEntityReferences(false);
			    DocumentBuilder db = dbf.newDocumentBuilder();
			    Document doc = db.parse(in);
			    Element results = (Element)doc.getElementsByTagName("results").item(0);
			    Element status = (Element)results.getElementsByTagName("status").item(0);
				    
			    String statusTxt = status.getChildNodes().item(0).getNodeValue();
			    // Only a first status text equal to "OK" leads on to reading entities.
			    if (!statusTxt.equals("OK")) {
			    	Intent i = new Intent(ImagePoster.this, NoResults.class);
			    	startActivityForResult(i, 1);
			    }
			    else {
				    int numEntities = results.getElementsByTagName("entity").getLength();
				    
				    if (numEntities!=0) {
				    	// Put global results & then display
				    	Intent i = new Intent(ImagePoster.this, ResultsView.class);
				    	i.putExtra("numResults", numEntities);
				    	
	    			
					    for (int j = 0; j < numEntities; j++) {
					    	Element entity = (Element)results.getElementsByTagName("entity").item(j);
							Element eText = (Element)entity.getElementsByTagName("text").item(0);
							String entityTxt = eText.getChildNodes().item(0).getNodeValue();
							// Only each entity's text is passed, as resultNum0, resultNum1 and so
							// on, with no type, geo, URL or resultIsHistory extras.
							i.putExtra("resultNum"+j, entityTxt);
					    }
					    startActivity(i);
					    // Closes after handing off to ResultsView; the other branches start
					    // screens for a result, so this one waits.
					    finish();
					    
				    } else {
				    	Intent i = new Intent(ImagePoster.this, NoResults.class);
				    	startActivityForResult(i, 1);
				    }
			    }
			} catch (IOException e) {		
				startActivityForResult(new Intent(ImagePoster.this, NetError.class), 1);
			} catch (ParserConfigurationException e) {	    
				startActivityForResult(new Intent(ImagePoster.this, NetError.class), 1);
			} catch (SAXException e) {		
				startActivityForResult(new Intent(ImagePoster.this, NetError.class), 1);
			}
		    }}).start();
	    }

		/**
		 * Forwards the child's code unchanged, such as RESULT_CANCELED or RESULT_FIRST_USER from
		 * NetError. The caller reacts as if that screen had answered it directly, then this screen
		 * finishes.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			setResult(resultCode);
			finish();
		}
}

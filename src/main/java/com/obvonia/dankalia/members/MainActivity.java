/*
 * Shows the member list in a ListView and lets the user call, email or edit a member from a
 * long-press context menu. onCreate reads a comma-separated message from the starting intent,
 * whose first field sets the list mode in mCheckedid. It then binds the shared mItems list to a
 * CompleteListAdapter and, when a network is connected, starts LireDonneesMembres unless mode 2
 * finds rows already stored through DBController. The background task downloads a JSON array over
 * HTTP GET and turns each object into a Member; back on the UI thread, the members are written to
 * the local database, appended to mItems and shown. Typing in the action-bar SearchView, or
 * receiving a search intent, scrolls the list to the first member whose first name starts with the
 * query.
 */
package com.obvonia.dankalia.members;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	
	private ListView mCompleteListView; 
	
	/**
	 * Key under which updateCreateMember passes the selected member's id, as a string, to
	 * CreateUpdateMember.
	 */
	public static final  String EXTRA_MESSAGE = "com.obvonia.dankalia.members.MEMBERID";
	
	/**
	 * Static, so every instance of this activity shares it; onCreate replaces it with a new empty
	 * list each time, and the context-menu handlers index into it.
	 */
	static List<Member> mItems;
	private CompleteListAdapter mListAdapter;
	
	private ContextMenu mContextMenu; 
	/**
	 * List mode: stays 1 unless the starting intent supplies a first field. In mode 2 the local
	 * database is checked before downloading, and the context menu's search item is disabled.
	 */
	private int mCheckedid = 1; 

	public static final  String COLUMN_ID = "_id";
	
	/**
	 * Table and column names, concatenated into TABLE_CREATE below.
	 */
	public static final  String member_TABLE = "members";
	public static final  String member_ID = "id_mem";
	public static final  String member_FNAME = "fname";
	public static final  String member_LNAME = "lname";
	public static final  String member_EMAIL = "email";
	public static final  String member_ADDRESS = "address";
	public static final  String member_ZIP = "zip";
	public static final  String member_CITY = "city";
	public static final  String member_TEL = "tel";
	public static final  String member_MOBILE = "mobile";
	public static final  String member_PWD = "pwd";
	public static final  String member_COUNTRY = "country";
	public static final  String member_DATE = "date";
	public static final  String member_SYNC = "syncstatus";
	public static final  int DATABASE_VERSION = 1;
	public static final  String DATABASE_NAME = "members.db";

	private DBController mController; 
	  
	/**
	 * SQL for the members table: an autoincrement _id key, the server id in id_mem, and one column
	 * per member field.
	 */
	public static final  String TABLE_CREATE =
    		"create table " + member_TABLE + "("
    		+ COLUMN_ID + " integer primary key autoincrement, " 
    		+ member_ID + " integer , "
    		+ member_FNAME + " text  not null, "
    		+ member_LNAME + " text not null, "
    		+ member_EMAIL + " text, "
    		+ member_ADDRESS + " text, " 
    		+ member_ZIP + " text, "
    		+ member_CITY + " text, "
    		+ member_TEL + " text, "
    		+ member_PWD + " text, "
    		+ member_COUNTRY + " text, "
    		+ member_DATE + " text, "
    		+ member_SYNC + " interger );";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.members_complete_list);
        
        // A fresh list on each creation; the adapter built below holds this instance, so later
        // addAll calls show up in the ListView.
        mItems = new ArrayList<Member>();
        
        mCompleteListView = (ListView) findViewById(R.id.completeList);

        
        //Creating Local DB
        mController = new DBController(this);   
        
        
        //Get the message from the intent
        if (savedInstanceState == null) {
            // Only read on first creation; when the activity is recreated from saved state,
            // mCheckedid keeps its default of 1.
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String message = (String) extras.get(SearchActivity.EXTRA_MESSAGE);
                // The first field is the mode: "2" or "2,x" both give 2. Integer.parseInt throws
                // NumberFormatException if that field is not an integer.
                String[] tab = message.split(",");
                
                mCheckedid = Integer.parseInt(tab[0]);
            }
        }	

        
        // Bind the member list to the adapter
        mListAdapter = new CompleteListAdapter(this, mItems, mCheckedid);
        
        mCompleteListView.setAdapter(mListAdapter);
        // Without this, a long press would not call onCreateContextMenu.
        registerForContextMenu(mCompleteListView);
        
        // Get ConnectivityManager to check for network connectivity
  	    String MonUrl = "http://members-association.example/list-des-membres-imgsync.php";
  	    
        // With no connected active network nothing is loaded, and the list stays empty.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
   	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

   	    if (networkInfo != null && networkInfo.isConnected()) {
   	    
   	    	List<Member> members = new ArrayList<Member>();
   	    	// Only mode 2 consults the local database; in every other mode members stays empty, so
   	    	// the download always starts.
   	    	if (mCheckedid == 2 ) {
   	    		members = mController.getAllMembers();
   	    	}
   	    	
   	    	if (members.size() > 0 ) {
   	    		mListAdapter.notifyDataSetChanged();
   	    	} else {
   	    		new LireDonneesMembres().execute(MonUrl);
   	    	}
   	    }
        
        
	}
    
    /**
     * Downloads the member list off the UI thread. doInBackground returns the parsed members, or
     * null on any failure, and onPostExecute picks the store-and-show path or the local fallback
     * from that value.
     */
    private class LireDonneesMembres extends AsyncTask<String, Void, List<Member>>
    {
    	
		private final String DEBUG_TAG = null;
		private final ProgressDialog dialog = new ProgressDialog(MainActivity.this);

		@Override
		protected void onPostExecute(List<Member> result) { 
   	    	super.onPostExecute(result);
   	    	
   	    	if (result != null ) {

   	    		// Runs DBController.onUpgrade on the writable database before the loop, so the
   	    		// downloaded rows are inserted after whatever that call does to the stored table.
   	    		mController.onUpgrade(mController.getWritableDatabase(), 2, 3); 
   	    		
            	for (int i = 0; i < result.size(); i++) {
            		Member m = result.get(i);
            		
            		mController.insertMembers(m);
            	}

   	    		// Appends to the list the adapter holds; notifyDataSetChanged makes the ListView
   	    		// redraw with the new rows.
   	    		mItems.addAll(result);
   	    		mListAdapter.notifyDataSetChanged();
            	
   	    	} else {
		
				// A null result means the download or parsing failed, so stored rows are tried
				// instead.
				dialog.setMessage("Preparing Members from local...");
				
		 	    List<Member> members = mController.getAllMembers();
   	    		
		 		if (members.size() > 0 ) {
   	    			
		 			mListAdapter.notifyDataSetChanged();
		 			dialog.dismiss();
   	    			
   	    		} else {
   	    	
					// No stored rows either: an alert with an OK button and no listener, so
					// pressing it just closes the alert.
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setMessage(R.string.dialog_message);
					builder.setPositiveButton(R.string.ok, null);
					
					// This local AlertDialog shadows the ProgressDialog field of the same name.
					AlertDialog dialog = builder.create();
		
					dialog.show();
   	    		}
            }			
       }

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		
		@Override
	    protected List<Member> doInBackground(String... params) {
    	    
    	    URL u;
    	    List<Member> members = new ArrayList<Member>();
			try {
				
				u = new URL(params[0]);
			    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
	    	    
	    	    conn.setRequestMethod("GET");
	    	    conn.setDoInput(true);
	    	    conn.connect();
	    	    // The status code is only logged; for an error status, getInputStream throws an
	    	    // IOException, which the catch below turns into a null result.
	    	    int response = conn.getResponseCode();
	    	    Log.d(DEBUG_TAG, "The response is: " + response);
	    	    InputStream is = conn.getInputStream();
	    	    
	    	    // Copies the body in chunks of up to 2048 bytes until read returns -1, so the
	    	    // whole response is in memory before parsing.
	    	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    	    byte[] buffer = new byte[2048];
	    	    
	    	    int length;
	    	    
	    	    while ((length=is.read(buffer))!=-1) {
	    	    	bytes.write(buffer, 0, length);
	    	    }
	    	    is.close();
	    	    conn.disconnect();
	    	    
	    	    String JSONResp = bytes.toString("UTF-8");
	    	    
	    	    // The body must be a top-level JSON array; an object or malformed text throws
	    	    // JSONException and yields null.
	    	    JSONArray arr = new JSONArray(JSONResp);
	    	    
	    	    int count = arr.length();

	    	    for (int i =0; i< count; i++){
	    	    	JSONObject obj = arr.getJSONObject(i);
	    	    	Member m = convertMember(obj);
	    	    	members.add(m);

	    	    }	
			} catch (JSONException e) {
				// Both catches return null, so members parsed before a failure are discarded
				// rather than returned partially.
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}	    	
			// An empty array "[]" gives an empty non-null list, which onPostExecute treats as
			// success with nothing added.
			return members;
		
	    }
	
		
		/**
		 * getString and getLong throw JSONException when a key is missing, so one incomplete
		 * object fails the whole download. The Member constructor takes lname first, then fname,
		 * with id and mobile last.
		 */
		private Member convertMember (JSONObject obj) throws JSONException {
			
			String nom = obj.getString("lname");
	    	String prenom = obj.getString("fname");
	    	String email = obj.getString("email");
	    	String adresse = obj.getString("address");
	    	String tel = obj.getString("tel");
	    	String mobile = obj.getString("mobile");
	    	Long id = obj.getLong("id");
	    	String zip = obj.getString("zip");
	    	String city = obj.getString("city");
	    	String pwd = obj.getString("pwd");
	    	String country = obj.getString("country");
	    	String date = obj.getString("date");
	    	Long syncstatus = obj.getLong("syncstatus");
			
	    	return new Member(nom, prenom, email, adresse, tel, zip, city, pwd, country, date, syncstatus, id, mobile);
			
		}
    }
    
	/**
	 * Linear, case-insensitive prefix search on first names. For example, with mItems [Anna,
	 * John], "jo" becomes "JO", matches "JOHN", and selects position 1. If nothing matches, the
	 * list goes to position 0.
	 */
	public void goToFirstName(String s) {
	
		int posfirstName = 0;
	
		// A null or empty query scrolls back to the top.
		if (s == null || s.length() <= 0) {
			mCompleteListView.setSelection(posfirstName);
			return ;
		}
	
		for (Member m : mItems) {
			if ( m.getFname().toUpperCase(Locale.US).startsWith(s.toUpperCase() ) ) {
				posfirstName = mItems.indexOf(m);
				break;
			}
		}
	
		mCompleteListView.setSelection(posfirstName);
	}

    
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the options menu from XML
	    getMenuInflater().inflate(R.menu.main, menu);

	    // Get the SearchView and set the searchable configuration
	    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	    SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
	    
	    // Assumes current activity is the searchable activity
	    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	    searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
	    
	  	
	    // Both typing and submitting only scroll the list. Returning true marks the query as
	    // handled, so SearchView does not launch its own search intent on submit.
	    SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {

				goToFirstName(newText);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {

				goToFirstName(query);
				return true;
			}
			  
		  };
		  searchView.setOnQueryTextListener(textChangeListener);
		  
	    return super.onCreateOptionsMenu(menu);
	  }
	  
	  /**
	   * Handles search intents delivered to this running activity. "retour" or "return", in any
	   * case, are turned into an empty query, which scrolls to the top.
	   */
	  @Override
	  protected void onNewIntent(Intent intent) {
	    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	      String query = intent.getStringExtra(SearchManager.QUERY);
	      
	      if (query.equalsIgnoreCase("retour") ||
	    	      query.equalsIgnoreCase("return")) {
	    	  query= "";
	      }
	      
	      goToFirstName(query);
	    }
	  }  
	  
 	  /**
 	   * Reuses the options menu resource, so the action_search item also appears here, where
 	   * onContextItemSelected treats it as "edit member".
 	   */
 	  @Override
 	  public void onCreateContextMenu(ContextMenu menu, View v,
 	      ContextMenu.ContextMenuInfo menuInfo) {
 	    super.onCreateContextMenu(menu, v, menuInfo);
 	    
 	    MenuInflater inflater = getMenuInflater();
 	    inflater.inflate(R.menu.main, menu);
 	    
 	    mContextMenu = menu;
 	    
 	    if (mCheckedid == 2) { 
 	    	menu.findItem(R.id.action_search).setEnabled(false);
 	    }
 	  }

 	  @Override
 	  public boolean onContextItemSelected(MenuItem item) {
 	    boolean result = true;
 	    // info.id identifies the long-pressed row; each handler below uses it as an index into
 	    // mItems.
 	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
 	    switch (item.getItemId()) {
 	    case R.id.call:
 	      // call me...
 	      callThisMember(info.id);
 	      break;
 	    case R.id.email:
 	      // email me..
 	      sendEmailToThisMember(info.id);
 	      break;
 	    case R.id.action_search:
 	    	// update the member
			updateCreateMember(info.id);
			break;
	 	// Placing default before the locate case does not change matching; R.id.locate still
	 	// reaches its own case.
	 	default:
 	      result = super.onContextItemSelected(item);
 	      break;
 	      
 	    case R.id.locate:
  	      // locate the member
 	      locateThisMember(info.id);
  	      break;
 	      
 	    }
 	    return result;
 	  }
 	  
 	 /**
 	  * Only shows a toast; the id is not used yet.
 	  */
 	 private void locateThisMember (long id) {
 		 
 		Toast.makeText(this, "To be implimented soon ", Toast.LENGTH_SHORT).show();
 		 
 	 }
 	  
	/**
	 * An empty email gives a toast. Otherwise a mailto: URI is opened with ACTION_VIEW, which
	 * hands it to an installed mail app.
	 */
	private void sendEmailToThisMember(long id) {
	
		Member m = mItems.get((int) id);
		
		String email = m.getEmail();
		if (email.length() == 0) {
			Toast.makeText(this, "This member has no email", Toast.LENGTH_SHORT).show();
		}else {
			Uri uri = Uri.parse("mailto:" + email);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		
	}

	/**
	 * ACTION_VIEW on a tel: URI opens the dialer with the number filled in, rather than placing
	 * the call directly.
	 */
	public void callThisMember(long id) {
		Member m = mItems.get((int) id);
		
		String tel = "tel:" + m.getTel();
		Uri uri = Uri.parse(tel);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	public void updateCreateMember(long id) {
		Intent intent = new Intent(this, CreateUpdateMember.class);
		
		Member m = mItems.get((int) id);
		// The member's id is sent as a string, so the receiving activity has to parse it back.
		String sId = m.getId().toString(); 
		
		intent.putExtra(EXTRA_MESSAGE, sId);

		startActivity(intent);
	}

}

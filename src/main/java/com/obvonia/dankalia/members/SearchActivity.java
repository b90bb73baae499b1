/*
 * Start screen that lets the user choose which member list to load and then opens MainActivity. A
 * RadioGroup listener maps the two radio buttons to mode 1 or 2 in mCheckedid. initViews fills a
 * TextView with HTML help text chosen by Android SDK level. loadList has the View-parameter
 * signature Android uses for layout onClick handlers, and it sends the chosen mode to MainActivity
 * in the intent.
 */
package com.obvonia.dankalia.members;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class SearchActivity extends Activity {
	
	/**
	 * Key for the mode string; MainActivity splits the value on commas and parses its first field.
	 */
	public static final  String EXTRA_MESSAGE = "com.obvonia.dankalia.members.MESSAGE";

	private RadioGroup mRadioGroup;
	private RadioButton mRadio0;
	private RadioButton mRadio1;
	private TextView mHome; 
	private Button mStartListPage;
	/**
	 * Stays 0 until a radio button is checked. Loading without choosing sends "0", which skips
	 * MainActivity's mode-2 local-database check.
	 */
	int mCheckedid = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startpage);
		
		 mRadio0 = (RadioButton) findViewById(R.id.radio0);
		 mRadio1 = (RadioButton) findViewById(R.id.radio1);
		 mHome = (TextView) findViewById(R.id.listfield);
		 mStartListPage = (Button) findViewById(R.id.startsearchpage);
	
		 
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		
        // Fires only when the checked button changes; any id other than radio0 or radio1 leaves
        // mCheckedid unchanged.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Check wich radio button has been selected and select the list to load
				switch ( checkedId ) {
					
				case R.id.radio0:
			      	 mCheckedid = 1;
					break;
					
				case R.id.radio1:
			      	 mCheckedid = 2;
					break;
				}
			}
		});
        
       // Init the home page
        initViews();       		
	}
	
	private void initViews() {
		StringBuilder htmlString= new StringBuilder();
		
		// SDK levels below 11 get the English help text; level 11 and above get the text written
		// as Unicode escapes in the other branch.
		if(Build.VERSION.SDK_INT<11 ){
			htmlString.append("Wellcome to obvonia dankalia members.<br>");
		htmlString.append("By clicking to the button,<strong> Load dankalia members</strong>, below, you will be able to access to the list of obvonia dankalia membres.<br>");
		htmlString.append("The list will help you to call a member, to send him an email (if he has an email)<br>");
		htmlString.append("and in the near future to locate him on the google maps.<br>");
		htmlString.append("To have an access to these possibilities, you have to choose the person from the list <br>");
		htmlString.append("and push your finger against the line until you see a context menu.<br>");
		htmlString.append("Once you have the context menu you can choose the action you would like to perform.<br>");
		htmlString.append("Best regards.<br>");
		htmlString.append("Yonas Tesfay.<br>");
		// Appends the device's Android release string to the English text.
		String strVersion= android.os.Build.VERSION.RELEASE;
		htmlString.append("Your Android version is "+strVersion);

	}else {
		htmlString.append("\u12a5\u1295\u12b3\u12d5 \u1265\u12f5\u1213\u1295 \u1218\u133b\u12a5\u12a9\u121d \u12a3\u1263\u120b\u1275 \u121b\u1215\u1260\u122d \u12f3\u1295\u12ab\u120d\u12eb \u1361\u1361<br>");
		htmlString.append("\u1260\u1209 \u120a\u1235\u1273 \u12a3\u1263\u120b\u1275 \u121b\u1215\u1260\u122d \u12f3\u1295\u12ab\u120d\u12eb \u1295\u121d\u122d\u12ab\u1265\u1361 \u1290\u12da \u12a3\u1265 \u1273\u1215\u1272 \u1270\u133b\u1212\u1349 \u12d8\u120e<strong> Load dankalia members </strong>\u12dd\u1265\u120d \u133d\u1211\u134d \u121d\u1325\u12cb\u1255 \u12a8\u12f5\u120d\u12e8\u12a9\u121d \u12a5\u12e9\u1361\u1361<br>");
		htmlString.append("\u12f5\u1215\u122a \u121d\u1325\u12cb\u1255\u12a9\u121d \u120a\u1235\u1273  \u12a3\u1263\u120b\u1275 \u121b\u1215\u1260\u122d \u12f3\u1295\u12ab\u120d\u12eb  \u12ad\u1275\u1228\u12bd\u1261 \u12a2\u12b9\u121d\u1361\u1361<br>");
		htmlString.append("\u12a3\u1265\u12da \u120a\u1235\u1273\u12da\u1361 \u1293\u12ed \u1290\u134d\u1235 \u12c8\u12a8\u134d \u12a3\u1263\u120d \u1235\u121d\u1361 \u1270\u1208\u134e\u1295 \u12a8\u121b\u12a1 \u12cd\u1295 \u12a2\u1218\u12ed\u120d (\u12a5\u1295\u1270 \u1202\u1261 \u121b\u1208\u1275\u12e9) \u12ad\u1275\u1228\u12bd\u1261 \u12a2\u12b9\u121d\u1361\u1361<br>");
		htmlString.append("\u12ab\u1265\u12da \u120a\u1235\u1273 \u1265\u121d\u1265\u130b\u1235\u1361 \u1295\u12dd\u1218\u1228\u133d\u12a9\u121e \u12a3\u1263\u120d\u1361<strong> \u1270\u1208\u134e\u1295 \u12ad\u1275\u12f5\u12cd\u120d\u1209 \u1275\u12bd\u12a5\u1209 \u12c8\u12ed \u12cd\u1295 \u12a2\u1218\u12ed\u120d \u12ad\u1275\u133d\u1215\u134d\u1209 \u1275\u12bd\u12a5\u1209</strong>\u1361\u1361<br>");
		htmlString.append("\u121d\u1235 \u1265\u12d9\u1215 \u1230\u120b\u121d\u1273<br>\u1213\u12cd\u12b9\u121d \u12ee\u1293\u1235 \u1270\u1235\u134b\u12ed\u1361\u1361");
	}	
		// Html.fromHtml renders the <br> and <strong> tags as line breaks and bold text in the
		// TextView.
		mHome.setText(Html.fromHtml(htmlString.toString()));

	}

	public void loadList(View v){
		 {
			Intent intent = new Intent(this, MainActivity.class);
			// Sends the mode as a decimal string, for example mCheckedid 2 becomes "2", which
			// MainActivity parses back to 2.
			intent.putExtra(EXTRA_MESSAGE, Integer.toString(mCheckedid));
			startActivity(intent);	
		}
	}
	
}

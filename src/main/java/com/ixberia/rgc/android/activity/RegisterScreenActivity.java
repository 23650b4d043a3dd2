/*
 * Shows a registration form that is prefilled from the app's shared preferences, can be filled
 * from a Facebook profile, and on submit writes the entries back to preferences and sends them to
 * a signup web service. onCreate binds the views, restores the stored values and sets the date the
 * picker opens on. The connect button's authorization leads to FBConnectTask, which copies profile
 * fields into the form on the UI thread. The submit button stores the fields, and RegisterTask
 * then registers them in the background and saves the returned client id as "userid". When
 * interests are configured, onPause saves each checkbox and sends them all in one GET request
 * through UpdateInterrestsTask.
 */
package com.ixberia.rgc.android.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.helpers.GeneralHelper;
import com.ixberia.rgc.android.model.RegisterResp;
import com.ixberia.rgc.android.synch.Registrar;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class RegisterScreenActivity extends ActionScreenActivity 
{
	SharedPreferences preferences;
	/**
	 * Created once in onCreate and shared by the submit handler, onPause and RegisterTask's
	 * onPostExecute, each of which commits after putting its values.
	 */
	SharedPreferences.Editor editor;
	
	RadioButton male;
	RadioButton female;
	EditText edFirstName, edLastName, edEmail, edPhone;
	TextView edBirthDate;

	/**
	 * Set by the submit handler just before RegisterTask starts; doInBackground reads them on the
	 * worker thread, with birthday already in yyyy-MM-dd form.
	 */
	String gender, firstname, lastname, email, phone, birthday;	
	
	/**
	 * Stored client id read in onCreate and passed to registerClient; 0 when no id has been stored
	 * yet.
	 */
	int userId;
	/**
	 * True when the launching intent has the "startupreg" extra; submitting then opens the next
	 * screen instead of finishing.
	 */
	boolean startupReg;
	private Facebook facebook;
	
	/**
	 * Prefix of the preference key that holds each interest's checked state, so interest key
	 * "sport" is stored as "INT_sport".
	 */
	final String INTERESTS_PREFIX = "INT_";
	/**
	 * Keyed by the MAP_INTERESTS keys, which also become preference key suffixes and lowercased
	 * query parameter names in onPause.
	 */
	Map<String,CheckBox> interestsCheckBoxes;
	
	TableLayout interestsTable;
	
	static final int DATE_DIALOG_ID = 0;
	
    /**
     * Date the picker opens on; mMonth is zero-based as in Calendar, which is why updateDisplay
     * adds 1.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

	@Override
	protected void onStart() {
		super.onStart();
		Analyzer.getInstance().onActivityStart(this, null);
	}

	// Facebook's login, started by the connect button, tells its listener only through this.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.registerscreen);
		
		preferences = getSharedPreferences(RGCApplication.PREFERENCES, MODE_PRIVATE);
		editor = preferences.edit();
		
		TextView navbarTitle = (TextView)findViewById(R.id.navbarTitle);
		// A resource id of zero or less means none is configured, so the layout's own background
		// stays.
		if(RGCApplication.NAVBAR_BACKGROUND_RES>0)
			navbarTitle.setBackgroundResource(RGCApplication.NAVBAR_BACKGROUND_RES);
		if(RGCApplication.FONT_NAVBAR!=null && !RGCApplication.FONT_NAVBAR.equals("")){
			Typeface font = Typeface.createFromAsset(getAssets(), RGCApplication.FONT_NAVBAR);
			navbarTitle.setTypeface(font);
		}
		if(RGCApplication.SETTINGS_SCREEN_BACKGROUND_RES>0)
		{
			ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
			sv.setBackgroundResource(RGCApplication.SETTINGS_SCREEN_BACKGROUND_RES);
		}
		
		// The interests title and table are made visible only for a nonempty interest map;
		// fillInterestsTable must run before the loop because it creates the checkbox map.
		if(RGCApplication.MAP_INTERESTS!=null && RGCApplication.MAP_INTERESTS.keySet().size()>0)
		{
			findViewById(R.id.titleInterrests).setVisibility(View.VISIBLE);
			findViewById(R.id.interestsTable).setVisibility(View.VISIBLE);
			interestsTable = (TableLayout)findViewById(R.id.interestsTable);
			fillInterestsTable();
			// An interest with no stored state starts unchecked.
			for(String s : interestsCheckBoxes.keySet())
				interestsCheckBoxes.get(s).setChecked(preferences.getBoolean(INTERESTS_PREFIX+s, false));
		}	
				
		startupReg = getIntent().hasExtra("startupreg");
		
		// Any stored gender other than "male", including the default, checks the female button.
		String prefGender = preferences.getString("gender", "female");
		String prefFirstName = preferences.getString("firstname", "");
		String prefLastName = preferences.getString("lastname", "");
		String prefEmail = preferences.getString("email", "");
		String prefPhone = preferences.getString("phone", "");
		String prefBirthDate = preferences.getString("birthdate", "");
		userId = preferences.getInt("userid", 0);
		
		// The stored date is in the form written on submit; it is converted to the displayed form,
		// which is parsed again below for the picker.
		prefBirthDate = GeneralHelper.getHumanDateStringFromMySQLDateString(prefBirthDate);
		
		male = (RadioButton)findViewById(R.id.male);
    	female = (RadioButton)findViewById(R.id.female);
    	edFirstName = (EditText)findViewById(R.id.editFirstname);
    	edLastName = (EditText)findViewById(R.id.editLastname);
    	edEmail = (EditText)findViewById(R.id.editEmail);
    	edPhone = (EditText)findViewById(R.id.editPhone);
    	edBirthDate = (TextView)findViewById(R.id.editBirthdate);
    	
    	if(prefGender.equals("male"))
    	{
    		male.setChecked(true);
    		female.setChecked(false);
    	}else
    	{
    		male.setChecked(false);
    		female.setChecked(true);
    	}

    	edFirstName.setText(prefFirstName);
    	edLastName.setText(prefLastName);
    	edEmail.setText(prefEmail);
    	edPhone.setText(prefPhone);
    	edBirthDate.setText(prefBirthDate);
    	
    	//pick date from birth date
    	Calendar c = Calendar.getInstance();

    	if(prefBirthDate.equals(""))
    	{
	    	// default to 25 years before the current year
	    	mYear = c.get(Calendar.YEAR) - 25;
	        
	        // get the current month
	        mMonth = c.get(Calendar.MONTH);
	        
	        // get the current day
	        mDay = c.get(Calendar.DAY_OF_MONTH);
    	}
    	else
    	{
    		Date birthDate = GeneralHelper.getDateFromHumanDateString(prefBirthDate);
    		c.setTime(birthDate);
    		mYear = c.get(Calendar.YEAR);
	        mMonth = c.get(Calendar.MONTH);
	        mDay = c.get(Calendar.DAY_OF_MONTH);
    	}
    		    	
    	// Without a Facebook app id the connect row is hidden and no listener is set, so facebook
    	// is never assigned.
    	if(RGCApplication.CLIENT_FACEBOOK_ID==null)
    	{
    		View f = findViewById(R.id.table1);
    		if(f!=null)	
    			f.setVisibility(View.GONE);
    	}
    	else
    	{
	    	ImageButton fbConnect = (ImageButton)findViewById(R.id.facebookConnect);
	    	fbConnect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// Each tap makes a new Facebook object; this field is the one onActivityResult
					// and FBConnectTask use.
					facebook = new Facebook(RGCApplication.CLIENT_FACEBOOK_ID);
					facebook.authorize(RegisterScreenActivity.this, new String[]{"email","user_birthday"}, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
						   				        	
						        @Override
								public void onComplete(Bundle values) {
						            // The profile fetch starts only for a nonempty result bundle
						            // without "link_id"; an empty bundle does nothing.
						            if (!values.isEmpty()) {
						                if (!values.containsKey("link_id")) {
						                	FBConnectTask task = new FBConnectTask();
											task.execute("");
						                } else {
											Log.i("RGC FACEBOOK_CONNECT", "Not successful...");
						                }
						            }
						        }
						        
						        @Override
								public void onFacebookError(FacebookError error) {
						        	Toast.makeText(getApplicationContext(), "FacebookError", Toast.LENGTH_SHORT).show();
						        }
						        
						        @Override
								public void onCancel() {
						        	Toast.makeText(getApplicationContext(), "Cancel", Toast.LENGTH_SHORT).show();
						        }

								@Override
								public void onError(DialogError error) {	
									Toast.makeText(getApplicationContext(), "DialogError", Toast.LENGTH_SHORT).show();
								}
						    });
				}
			});
    	}
    	
    	Button regFertig = (Button)findViewById(R.id.regFertig);
    	
    	// The picker opens at mYear, mMonth and mDay, and mDateSetListener writes the chosen date
    	// back into them and the text.
    	edBirthDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                    	new DatePickerDialog(RegisterScreenActivity.this, mDateSetListener, mYear, mMonth, mDay).show();
			}
    	});
    	
    	if(RGCApplication.RES_BUTTON!=0)
    		regFertig.setBackgroundResource(RGCApplication.RES_BUTTON);
    	if(RGCApplication.RES_BUTTON_TEXT_COLOR!=0)
    		regFertig.setTextColor(getResources().getColor(RGCApplication.RES_BUTTON_TEXT_COLOR));
    	
    	regFertig.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				gender = male.isChecked()?"male":"female";
				firstname = edFirstName.getText().toString();
				lastname = edLastName.getText().toString();
				email = edEmail.getText().toString();
				phone = edPhone.getText().toString();
				
				// Converts the shown date from dd.MM.yyyy to the yyyy-MM-dd form that is stored
				// and sent.
				birthday = GeneralHelper.convertDateStringToOtherDateString(
						edBirthDate.getText().toString(), "dd.MM.yyyy", "yyyy-MM-dd");
				
				String regStatus = "";
				
				// "done" needs all five text fields filled; otherwise a filled last name gives
				// "part" and anything else leaves the status empty. Gender is always set.
				if(!firstname.equals("") && !lastname.equals("") && !email.equals("") && !phone.equals("") && !birthday.equals(""))
					regStatus = "done";
				else
				{
					if(!lastname.equals(""))
						regStatus = "part";
				}
				
				// All fields are committed before the network call, so the entries stay even when
				// registration fails.
				editor.putString("gender", gender);
				editor.putString("firstname", firstname);
				editor.putString("lastname", lastname);
				editor.putString("email", email);
				editor.putString("phone", phone);
				editor.putString("birthdate", birthday);
				editor.putString("regstatus", regStatus);
				editor.commit();
				
				if(!regStatus.equals("no"))
				{
					Registrar registrar = null;
					try 
					{
						// The signup URL is used when configured, otherwise the general web
						// service URL.
						registrar = new Registrar(new URL((RGCApplication.WEBSERVICE_SIGNUP_URL!=null)?RGCApplication.WEBSERVICE_SIGNUP_URL:RGCApplication.WEBSERVICE_URL), 
								RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD, RGCApplication.DEFAULT_LANGUAGE);
					} catch (MalformedURLException e) 
					{
						e.printStackTrace();
					}
					// RegisterTask reads the fields set above, and onPreExecute reads the male
					// button on this thread while execute runs, before the activity finishes or
					// moves on.
					RegisterTask task = new RegisterTask();
					task.execute(registrar);
				}
			
				// Runs right after starting the task without waiting for its result; the selection
				// screen is preferred, otherwise the tab host.
				if(startupReg)
				{
					Class c = (RGCApplication.SELECTION_CLASS!=null)?RGCApplication.SELECTION_CLASS:RGCApplication.TABHOST_CLASS;
					startActivity(new Intent(RegisterScreenActivity.this, c));
				}
				else
					finish();
			}
		});
	}
	   
	// updates the date in the TextView
	private void updateDisplay() 
	{
	    // Writes d.M.yyyy without zero padding, e.g. mDay 5, mMonth 2, mYear 1990 gives
	    // "5.3.1990".
	    edBirthDate.setText(new StringBuilder()
	    	.append(mDay).append(".")
	    	.append(mMonth + 1).append(".")
	    	.append(mYear));
	}
	
	/**
	 * Storing the picked date means the picker reopens on it the next time.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	       new DatePickerDialog.OnDateSetListener() {
	           public void onDateSet(DatePicker view, int year, 
	                                 int monthOfYear, int dayOfMonth) {
	               mYear = year;
	               mMonth = monthOfYear;
	               mDay = dayOfMonth;
	               updateDisplay();
	           }
	       };
	
	@Override 
	protected void onPause()
	{
		super.onPause();
		// Runs on every pause, including the finish after submit, so interests are saved and sent
		// even when submit is never pressed.
		if(RGCApplication.MAP_INTERESTS!=null && RGCApplication.MAP_INTERESTS.keySet().size()>0)
		{
			for(String s : interestsCheckBoxes.keySet())
				editor.putBoolean(INTERESTS_PREFIX+s, interestsCheckBoxes.get(s).isChecked());
			editor.commit();	
			
			// Read again from preferences rather than the field, so an id stored by RegisterTask
			// before this pause is used.
			int userId = preferences.getInt("userid", 0);
			
			// Drops the last path segment of WEBSERVICE_URL and appends the interests path, e.g. a
			// base ending in /a/b with client 7 gives /a/interests?clid=7&sport=1&music=0.
			String url = RGCApplication.WEBSERVICE_URL.substring(0, RGCApplication.WEBSERVICE_URL.lastIndexOf("/"));
			url+="/interests?clid="+userId;
			
			for(String s : interestsCheckBoxes.keySet())
				url+="&"+s.toLowerCase()+"="+(interestsCheckBoxes.get(s).isChecked()?1:0);
			
			UpdateInterrestsTask task = new UpdateInterrestsTask();
			task.execute(url);
			Log.i("RGC SETTINGS", url);
		}
	}
	
	/**
	 * Builds one row per interest: a weighted label with the map's value and a checkbox registered
	 * under the key. A one-pixel divider follows every row but the last, since lineCount counts
	 * down from the number of keys, so 3 interests give 2 dividers. Rows follow the iteration
	 * order of MAP_INTERESTS.
	 */
	private void fillInterestsTable()
	{
		interestsCheckBoxes = new HashMap<String,CheckBox>();
		
		int lineCount = RGCApplication.MAP_INTERESTS.keySet().size() ;
		
		for(String s: RGCApplication.MAP_INTERESTS.keySet())
		{
			TableRow tr = new TableRow(this);
			
			TableRow.LayoutParams textViewLPs = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
			textViewLPs.weight = 1;
			
			TextView tv = new TextView(this);
			tv.setLayoutParams(textViewLPs);
			tv.setPadding(10, 0, 10, 0);
			tv.setText(RGCApplication.MAP_INTERESTS.get(s));
			tv.setTextColor(getResources().getColor(R.color.SETTINGS_SCREEN_BOX_TEXT_COLOR));
			tr.addView(tv);

			CheckBox cb = new CheckBox(this);
			tr.addView(cb);
			interestsCheckBoxes.put(s, cb);
			
			interestsTable.addView(tr);
			
			lineCount--;
			if(lineCount>0)
			{
				TableRow.LayoutParams lineLPs = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1);
				View line = new View(this);
				line.setLayoutParams(lineLPs);
				line.setBackgroundColor(getResources().getColor(R.color.BOX_BORDERS_COLOR));
				interestsTable.addView(line);
			}
		}
	}

	
	/**
	 * Sends the interests URL and ignores the response; errors are only printed, and onPostExecute
	 * does nothing.
	 */
	private class UpdateInterrestsTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) 
		{
			HttpClient mClient = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			
			try 
			{
				mClient.execute(get);
				mClient.execute(get);
			} 
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			finally
			{
				// Frees the connection that the unread responses hold.
				mClient.getConnectionManager().shutdown();
			}

			return "";
		}
	
		@Override
		protected void onPostExecute(String param) 
		{
		}
	}
	
	private class FBConnectTask extends AsyncTask<String, Integer, String> 
	{	
		// The task's own values, so that the fetch never writes those that saving registers.
		String gender, firstname, lastname, email, birthday;

		@Override
		protected String doInBackground(String... params) 
		{
			try 
			{
				String me = facebook.request("me");
				Log.i("RGC FACEBOOK_ME", me);
				JSONObject response = new JSONObject(me);
				
				// A field that the profile lacks is left empty, and so its entry is kept.
				gender = response.optString("gender");
				firstname = response.optString("first_name");
				lastname = response.optString("last_name");
				email = response.optString("email");
				birthday = response.optString("birthday");
				
				// Converted on the worker thread so that onPostExecute only copies strings into
				// views.
				birthday = GeneralHelper.getHumanDateStringFromFacebookDateString(birthday);
			} 
			catch (Exception e) {
				Log.e("RGC FACEBOOK_CONNECT", "Not successful...", e);
			}
			
			return "";
		}
		
		@Override
		protected void onPostExecute(String rr) 
		{
			// A failed request leaves all values null, and the form as it is.
			if("male".equals(gender))
			{
	    		male.setChecked(true);
	    		female.setChecked(false);
	    	}else if(!TextUtils.isEmpty(gender))
	    	{
	    		male.setChecked(false);
	    		female.setChecked(true);
	    	}
	    	if(!TextUtils.isEmpty(firstname))
	    		edFirstName.setText(firstname);
	    	if(!TextUtils.isEmpty(lastname))
	    		edLastName.setText(lastname);
	    	if(!TextUtils.isEmpty(email))
	    		edEmail.setText(email);
	    	if(!TextUtils.isEmpty(birthday))
	    		edBirthDate.setText(birthday);
		}
	}
	
	private class RegisterTask extends AsyncTask<Registrar, Integer, RegisterResp> 
	{
		/**
		 * Captured in onPreExecute on the UI thread so doInBackground does not read the view from
		 * the worker thread.
		 */
		boolean isMale;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			isMale = male.isChecked();
		}
		
		@Override
		protected RegisterResp doInBackground(Registrar... params) 
		{
			Log.i("RGC REGISTRATION", "Starting registration...");
			RegisterResp rr = null;
			try 
			{
				// Any exception leaves rr null, which onPostExecute reports as an upload failure.
				rr = params[0].registerClient(userId, isMale?Registrar.Sex.MALE:Registrar.Sex.FEMALE, firstname, lastname, email, phone, birthday);
			} catch (IOException e) 
			{
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("RGC REGISTRATION", rr != null ? "Registration successful!" : "Registration failed!");
			return rr;
		}
		
		@Override 
		protected void onPostExecute(RegisterResp rr)
		{
			Log.d("RGC REGISTERRESPONSE", ((rr==null)?"NULL":"NOT NULL"));
			if(rr!=null)
			{
				// The returned id becomes userId at the next onCreate and the clid parameter at
				// the next onPause.
				editor.putInt("userid", rr.getClient());
				editor.commit();
			}
			else
				Toast.makeText(getApplicationContext(), R.string.uploadFailed, Toast.LENGTH_SHORT).show();
		}
		
	}
}

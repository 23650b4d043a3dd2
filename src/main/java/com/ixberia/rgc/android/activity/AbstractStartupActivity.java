/*
 * Runs the app's startup sequence: once write access to external storage is granted, it reads the
 * stored user settings, adds a greeting to an optional welcome text, checks storage and network,
 * and decides whether to fetch fresh content from the web service or reuse the local copy. A
 * subclass must call startupMethod first, because it sets the settings, editor, text view and font
 * that every later step reads. The sync runs in SynchronizeTask, which is also the cache listener
 * that drives the progress display. Its onPostExecute stores the contents, may start anonymous and
 * push registration, loads static contents, and then opens the selection or tab host activity or
 * shows an error dialog. Flags such as sync, online, firstStart and userId are shared between the
 * main thread and the background task.
 */
package com.ixberia.rgc.android.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.helpers.FileHelper;
import com.ixberia.rgc.android.helpers.GCMHelper;
import com.ixberia.rgc.android.helpers.SystemHelper;
import com.ixberia.rgc.android.model.RegisterResp;
import com.ixberia.rgc.android.model.SynchResp;
import com.ixberia.rgc.android.synch.CacheListener;
import com.ixberia.rgc.android.synch.ExternalResources;
import com.ixberia.rgc.android.synch.PersistentStorageSettings;
import com.ixberia.rgc.android.synch.Registrar;
import com.ixberia.rgc.android.synch.Synchronizer;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * This activity is shown every time the app is opened.
 * It tests temp files available, starts synchronizer.
 * Shows registration, selection, tabs and launches them itself
 *
 */
public abstract class AbstractStartupActivity extends AppCompatActivity {

	private final static String LOG_TAG = AbstractStartupActivity.class.getSimpleName();
	/**
	 * Holds the activity itself; the sync result dialogs are built with it because an AlertDialog
	 * needs an activity window rather than the application context.
	 */
	public Context appContext = this;
	/**Global RGCApplication object*/
	protected static RGCApplication acc;

	/**
	 * Request code matched in onRequestPermissionsResult to tell this storage request apart from
	 * any other permission result.
	 */
	private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 11;

	/**First start indicator flag*/
	protected boolean firstStart = true;
	/**Option for not registered users to check for changes*/
	protected boolean syncAtStartup;
	/**Indication that a sync is needed and should be performed*/
	protected boolean syncNow;
	/**Indicator whether still online or not, before sync*/
	protected boolean online;
	/**Flag indicating if a sync is actually happening*/
	protected boolean sync;
	/**Counter how often the application was already started*/
	protected int startCounter;
	/**User's firstname is stored*/
	protected String firstName;
	/**User's lastname is stored*/
	protected String lastName;
	/**Persistent settings*/
	protected SharedPreferences settings;
	/**
	 * Created once in startupMethod; every write in this class and in the background task goes
	 * through it and is saved only when commit is called.
	 */
	protected SharedPreferences.Editor editor;

	/**Loads the application wide static contents. Override to the static content retrieval.*/
	protected abstract void loadStaticContents() throws Exception;

	/**
	 * Stays null when RGCApplication.PROGRESS_CLASS is set, because launch then shows that class's
	 * progress instead; the dismiss code has to allow for this.
	 */
	protected ProgressDialog syncProgressDialog = null;
	/**
	 * message receives the "payload" intent extra in onCreate; typeface is an asset path that is
	 * applied to tv.
	 */
	private String  message, typeface;
	/**
	 * Optional welcome text view; when it is null, the greeting and font steps are skipped.
	 */
	private TextView tv;

	/**Welcome personalization*/
	protected boolean enableWelcomePersonalization = true;

	/**The user is tracked via userid*/
	protected  int userId;
	/**Push registration id*/
	protected  String pushRegistrationId;
	/**The user is tracked via this unique id*/
	protected String imeiuuid;

	SynchResp syncResponse=null;
	/**
	 * Non-null while a sync task exists, so launch does not start a second one; onPostExecute
	 * clears it and onDestroy cancels it.
	 */
	private SynchronizeTask st;
	/**
	 * Read by checkIfActivityIsActive so that no dialog is shown for a destroyed activity, whose
	 * window can no longer host one.
	 */
	private boolean isDestroyed;

	/**
	 * The dialog cannot be dismissed: OK asks for the permission again with the same request code,
	 * so the answer comes back to onRequestPermissionsResult, and close ends the activity.
	 */
	private void showPermissionCheckDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setCancelable(false).setMessage(R.string.permission_needed_to_download_contents).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityCompat.requestPermissions(AbstractStartupActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
			}
		})
		.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		b.show();

	}

	/**
	 * Resumes the startup sequence once the storage permission is granted; any exception thrown by
	 * the sequence is printed and not rethrown.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first entry is read because exactly one permission is requested under this
		// code. A denial, or an interrupted request with empty arrays, shows the rationale dialog
		// again, so the user either grants access or closes the app.
		if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE && (permissions.length == 0 || permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				try {
					_startupMethod();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showPermissionCheckDialog();
			}
		}
	}

	/**
	 * Stores the parameters before anything else, because _startupMethod reads settings, editor,
	 * tv and typeface. If the permission is already granted, startup continues at once; otherwise
	 * the rationale dialog or a direct permission request is shown, and both paths resume through
	 * onRequestPermissionsResult.
	 */
	protected void startupMethod(RGCApplication inacc, SharedPreferences inSettings, TextView txtView, String typeface) throws Exception{

		tv = txtView;
		this.typeface = typeface;
		acc = inacc;
		settings = inSettings;
		editor = settings.edit();

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			_startupMethod();
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			showPermissionCheckDialog();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
		}
	}

	/**Restarts application.*/
	protected void restart(){
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The pending intent reopens the configured startup activity, so the whole sequence runs
		// again from the beginning.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, RGCApplication.STARTUP_CLASS), Intent.FLAG_ACTIVITY_NEW_TASK);

		//Restart after 300ms
		am.set(AlarmManager.RTC, System.currentTimeMillis()+300, pendingIntent);
		// Finishing right after scheduling the alarm leaves the alarm as the only way back into
		// the app.
		finish();
	}

	/**
	 * A mounted medium always counts as storage. A read-only mount counts only when write access
	 * is not required, and every other state returns false; _startupMethod passes true.
	 */
	public static boolean hasStorage(boolean requireWriteAccess) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Calligraphy so that its custom fonts apply to the views of
		// this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onDestroy(){
		// Cancelling with interruption makes the isCancelled checks in doInBackground skip the
		// remaining steps, and AsyncTask then calls onCancelled instead of onPostExecute.
		isDestroyed = true;
		if(st != null){
			st.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isDestroyed = false;
		// Finishes any tab host left open, so that the one opened after this startup is the only
		// one.
		if(AbstractTabHostActivity.instance!=null){
			AbstractTabHostActivity.instance.finish();
			AbstractTabHostActivity.instance=null;
		}

		super.onCreate(savedInstanceState);
		// Keeps the screen on during startup, which can include a long download.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The extras may be absent when the activity is opened without data, hence the null check.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			message = extras.getString("payload");
	}

	/**Empty to disable back navigation*/
	@Override
	public void onBackPressed() {

	}

	public void _startupMethod() throws Exception{

		// Passing false leaves the stored preferences untouched; clearPreferences wipes them only
		// when it is given true.
		clearPreferences( false);

		// Defaults apply on a fresh install: startup sync is on, no forced sync, and userId -1,
		// which onPostExecute treats as not registered because only values above zero count.
		syncAtStartup = settings.getBoolean("syncatstartup", true);
		syncNow = settings.getBoolean("syncnow", false);
		String gender = settings.getString("gender", "female");
		firstName = settings.getString("firstname", "");
		lastName = settings.getString("lastname", "");
		startCounter = settings.getInt("startcounter", 0);
		userId = settings.getInt("userid", -1);
		pushRegistrationId = settings.getString("pushregid", "");
		Log.i("RGC USERID", "Restored UserId: " + userId);

		if(tv != null){
			// With a last name and personalization on, a salutation line is appended, for example
			// "Welcome" with gender "male" and last name "Smith" becomes "Welcome\n" + mr + "
			// Smith."; any gender other than "male" gets the mrs string.
			if(!lastName.equals("") && enableWelcomePersonalization){
				String mrs = "";
				if(gender.equals("male")){
					mrs = getString(R.string.mr);
				}
				else{
					mrs = getString(R.string.mrs);
				}
				tv.setText(tv.getText() + "\n" + mrs + " " + lastName + ".");
			}else{
				// Without a name, one trailing newline is dropped and ".\n" is added, so
				// "Welcome\n" becomes "Welcome.\n". Empty text hides the view but is still set to
				// ".\n".
				String text = tv.getText().toString();
				if(text.endsWith("\n")){
					text = text.substring(0, text.length() - 1);
				}else if(text.equals("")){
					tv.setVisibility(View.INVISIBLE);
				}
				text = text + ".\n";
				tv.setText(text);
			}
			if(typeface != null){
				// If the font asset cannot be loaded, the exception is swallowed and the view
				// keeps its current typeface.
				try {
					Typeface ttf = Typeface.createFromAsset(getAssets(), typeface);
					tv.setTypeface(ttf);
				} catch (Exception e) {

				}
			}
		}
		
		// Looks up the package once per startup and stores the result on the application object
		// for later use.
		acc.setFacebook(hasFacebook());

		//Check the storage
		Log.i("RGC STORAGE", "Checking storage...");
		// Without writable storage, the only button on a blocking dialog finishes the activity, so
		// startup stops here.
		if(!hasStorage(true)) {
			Log.w("RGC STORAGE", "No storage found...");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setMessage(R.string.sdRequired).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}else {
			Log.i("RGC STORAGE", "Storage found...");
			Log.i("RGC NETWORK", "Checking network availability...");
			//Network is checked and if necessary user is directed to network settings
			if(!isOnline()){
				Log.w("RGC NETWORK", "Device is offline!");
			} else {
				Log.i("RGC NETWORK", "Device is online!");
				// online is only ever set to true here; an offline device leaves it at its earlier
				// value.
				online = true;
			}
			//Checks if the first start indicator is set active
			firstStart = isFirstStart();
			// A first start is detected by the merged sync file being missing, not by the
			// "firststart" preference. It always needs the network, so an offline first start can
			// only exit or open the network settings.
			if(firstStart) {
				if(online) {
					launch(true);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.connectionRequired));
					builder.setCancelable(false);
					builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
					builder.setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
							finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}else {
				//Performs the synching if offset is over or sync is needed
				if((syncAtStartup && checkOffset()) || syncNow){
					if(online){
						launch(true);
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(getString(R.string.noConStartOrConnect));
						builder.setCancelable(false);
						builder.setPositiveButton(getString(R.string.start), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Start continues offline; since this is not a first start,
								// isFirstStart normally returns false here, so the task reuses the
								// local content.
								launch(isFirstStart());
							}
						});
						builder.setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
								finish();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}else{
					// Even without a sync, the task still runs, so that it can load the locally
					// stored response.
					launch(false);
				}
			}
		}
	}

	private boolean isFirstStart(){
		// The file is looked up in the root directory reported by ExternalResources.
		File syncFile = new File(ExternalResources.getInstance().getRootDir(), "srMerged.xml");
		return !FileHelper.fileExists(syncFile);
	}


	private boolean checkOffset(){
		// This local variable hides the field sync; the field is not changed here.
		boolean sync = true;

		Long millis1 = new java.util.Date().getTime();
		Long millis2 = settings.getLong("lastSync", 0);

		// A sync is due unless an offset is configured, a last sync time is stored, and fewer than
		// SYNC_OFFSET minutes have passed. With an offset of 60 and a last sync 30 minutes ago,
		// 1,800,000 < 3,600,000, so it returns false; with no recorded sync (0) it returns true.
		if(RGCApplication.SYNC_OFFSET >= 1 && millis2 >= 1){
			Long offset = (long) (RGCApplication.SYNC_OFFSET * 60 * 1000);
			if((millis1 - millis2) < offset){
				sync = false;
			}
		}
		return sync;
	}

	protected void launch(boolean sync){

		// Stored on the field because the background task reads it, and may overwrite it, to
		// choose between syncing and loading the local copy.
		this.sync = sync;

		// A progress display is shown only when syncing: the built-in horizontal dialog, or the
		// custom progress class if the application sets one.
		if(sync){
			if(RGCApplication.PROGRESS_CLASS == null){
				try {
					syncProgressDialog = new ProgressDialog(this);
					syncProgressDialog.setMessage(getString(R.string.syncInProgress));
					syncProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					syncProgressDialog.setProgress(0);
					syncProgressDialog.setCancelable(false);
					syncProgressDialog.setCanceledOnTouchOutside(false);
					syncProgressDialog.show();
				} catch (Exception e) {
					Log.e(LOG_TAG, "", e);
				}
			}else{
				RGCApplication.PROGRESS_CLASS.show(this);
			}
		}
		//Runs sync task
		if (st == null) {
			// The task is created before the Synchronizer because it is passed in as the second
			// constructor argument; it implements CacheListener, whose callbacks publish the
			// progress.
			st = new SynchronizeTask();
			try{
				Synchronizer synchronizer = new Synchronizer(
						getApplicationContext(),
						st,
						new URL(RGCApplication.WEBSERVICE_URL),
						RGCApplication.WEBSERVICE_USERNAME,
						RGCApplication.WEBSERVICE_PASSWORD,
						RGCApplication.appContentIDs);

				synchronizer.setDefaultLanguage(RGCApplication.DEFAULT_LANGUAGE);
				// Supported languages are added only when the application defines them; otherwise
				// the synchronizer keeps its own list.
				if (RGCApplication.SUPPORTED_LANGUAGES != null) {
					synchronizer.getSupportedLanguages().addAll(RGCApplication.SUPPORTED_LANGUAGES);
				}

				// The synchronizer is the task's single argument, which doInBackground reads as
				// synchronizer[0].
				SystemHelper.executeAsyncTask(st, synchronizer);
			}catch(MalformedURLException mue){
				Log.e("RGC SYNCHRONISATION", "Could not synch", mue);
			}
		}
	}

	/**Override if code should be run after synchronizer has executed. Gets called with null when sync has failed
	 	*@param sr the result of the synch*/
	public void synchronizerTaskPostExecuteHook(SynchResp sr){}

	/**Starts the selection activity if set, otherwise the tab host*/
	public void startAppNormal(){
		Class<?> cls;
		// A configured selection activity takes priority over the tab host.
		if (RGCApplication.SELECTION_CLASS != null) {
			cls = RGCApplication.SELECTION_CLASS;
		} else {
			cls = RGCApplication.TABHOST_CLASS;
		}
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		// Finishing removes this startup screen, so back navigation cannot return to it.
		finish();
	}

	public boolean isOnline(){
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as online.
		if(netInfo != null && netInfo.isConnectedOrConnecting()){
			return true;
		}
		return false;
	}

	/** Checks if facebook is installed
	 * @return Boolean indicating if facebook is installed on the device
	 */
    public boolean hasFacebook() {
    	boolean hasFacebook = false;
        // Looks up the fixed package id; NameNotFoundException means the package is not installed,
        // and the result stays false.
        PackageManager pm = getPackageManager();
        try {
        	ApplicationInfo ai = pm.getApplicationInfo("com.facebook.katana", 0);
        	Log.i("RGC FACEBOOK", "Found: "+ai.packageName);
            hasFacebook = true;
        } catch (PackageManager.NameNotFoundException e) {
        	Log.w("RGC FACEBOOK","No Facebook!");
        }
        return hasFacebook;
    }

    public void clearPreferences(boolean clear){
    	// Clearing is committed at once, so a true argument erases every stored setting, including
    	// userid and lastSync.
    	if(clear){
    		editor.clear();
        	editor.commit();
    	}
    }

    private class SynchronizeTask extends AsyncTask<Synchronizer, Integer, SynchResp> implements CacheListener{

		/**
		 * resCount is set when caching starts; cachedCount counts cached, failed and
		 * already-cached resources alike, so the percentage still rises when some fail. For
		 * example, with 8 resources, the third event publishes 300 / 8 = 37.
		 */
		int resCount = 0;
		int cachedCount = 0;

		@Override
		protected SynchResp doInBackground(Synchronizer... synchronizer) {
			// Returns null on cancellation or on any failure, which onPostExecute treats as a
			// failed sync.
			SynchResp sr = null;
			if (synchronizer.length > 0) {
				// check for language change
				String now = Locale.getDefault().getDisplayLanguage();
				// The first run only records the display language. A later change deletes and
				// recreates the app directory and forces a sync, so content in the old language is
				// not kept; these puts are saved only by a later commit.
				String lang = settings.getString("device_language", null);

				if(!isCancelled()) {
					if (lang == null) {
						editor.putString("device_language", now);
						Log.i("LANGUAGE", now);
					} else if (!lang.equalsIgnoreCase(now)) {
						editor.putString("device_language", now);
						Log.i("LANGUAGE", "changed from " + lang + " to " + now);

						// recreate app dir to get rid of outdated content
						File path = Environment.getExternalStorageDirectory();
						File appDir = new File(path, PersistentStorageSettings.getInstance().getAppDirName());
						try {
							FileHelper.delete(appDir);
						} catch (IOException e) {
							Log.i(getClass().getSimpleName(), "Failed to delete app dir", e);
						}
						if (!appDir.exists()) {
							appDir.mkdir();
						}

						// force sync
						sync = true;
					}
					if (!isCancelled()) {
						try {
							// On success the forced-sync flag is cleared and lastSync is set to
							// now, which checkOffset measures from; the last response is then
							// returned. Every caught failure falls through with sr still null, and
							// a SAXException also calls clear on the synchronizer.
							if (sync) {
								Log.i("RGC SYNCHRONISATION", "Start sync");
								try {
									if (!isCancelled()) {
										synchronizer[0].synchronize(userId);
										editor.putBoolean("syncnow", false);
										editor.putLong("lastSync", new java.util.Date().getTime());
										editor.commit();
										// return current synchronization response
										sr = synchronizer[0].getLastSynchResp();
									}
									// This return also runs when the task was cancelled just
									// before syncing, returning null.
									return sr;
								} catch (MalformedURLException mue) {
									Log.e("RGC SYNCHRONISATION", "MalformedURLException", mue);
									mue.printStackTrace();
								} catch (IOException ioe) {
									Log.e("RGC SYNCHRONISATION", "IOException", ioe);
									ioe.printStackTrace();
								} catch (ParserConfigurationException pce) {
									Log.e("RGC SYNCHRONISATION", "ParserConfigurationException", pce);
									pce.printStackTrace();
								} catch (SAXException se) {
									synchronizer[0].clear();
									Log.e("RGC SYNCHRONISATION", "SAXException", se);
									se.printStackTrace();
								}
								sync = false;
							} else {
								Log.i("RGC SYNCHRONISATION", "No sync, using local file!");
								// Reuses the last saved response without contacting the server.
								try {
									if (!isCancelled()) {
										// return current synchronization response
										sr = synchronizer[0].getLastSynchResp();
									}
								} catch (MalformedURLException mue) {
									Log.e("RGC SYNCHRONISATION", "MalformedURLException", mue);
								} catch (IOException ioe) {
									Log.e("RGC SYNCHRONISATION", "IOException", ioe);
								} catch (ParserConfigurationException pce) {
									Log.e("RGC SYNCHRONISATION", "ParserConfigurationException", pce);
								} catch (SAXException se) {
									// A parse failure of the local copy sets the field firstStart,
									// so onPostExecute offers the try-again dialog instead of
									// restart or quit.
									firstStart = true;
									editor.putBoolean("firststart", firstStart);
									editor.commit();
									Log.e("RGC SYNCHRONISATION", "SAXException", se);
									se.printStackTrace();
								}
							}
						} catch (Exception e) {
							// Any other exception is only logged, leaving sr null.
							Log.e("RGC SYNCHRONISATION", "Could not synch", e);
						}
					}
				}
			}
			return sr;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Progress goes to whichever display launch showed; the built-in dialog may be null
			// when none was shown.
			if(RGCApplication.PROGRESS_CLASS == null) {
				if (syncProgressDialog != null) {
					syncProgressDialog.setProgress(values[0]);
				}
			} else {
				RGCApplication.PROGRESS_CLASS.setProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(final SynchResp sr) {
			// Cleared first so that launch, for example from the try-again button, can create a
			// new task.
			st = null;
			if(!isCancelled()) {
				// The hook runs before any other handling, including when sr is null.
				synchronizerTaskPostExecuteHook(sr);

	    		if (sr != null) {

	    			acc.setAppContents(sr.getContents());

	    			// Only ids above zero count as registered; the default -1 does not.
	    			boolean userIdSet = userId > 0;

					//Register asynchronously
					if(!userIdSet){
						Registrar registrar = null;
						try {
							// The sign-up URL is used when it is set; otherwise the regular web
							// service URL is used.
							String url = RGCApplication.WEBSERVICE_SIGNUP_URL != null ? RGCApplication.WEBSERVICE_SIGNUP_URL : RGCApplication.WEBSERVICE_URL;
							registrar = new Registrar(new URL(url), RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD, RGCApplication.DEFAULT_LANGUAGE);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						// Registration runs in parallel and stores the new id for later starts;
						// this run continues without waiting for it.
						SystemHelper.executeAsyncTask(new AnonymRegisterTask(), registrar);
					}

					// continue if not registered yet, already registered for push or push registration was successful
					if(!userIdSet || !pushRegistrationId.equals("") || GCMHelper.register4Push(userId, AbstractStartupActivity.this, true)){

						//Load all static contents
						try {
							loadStaticContents();
						} catch (Exception e) {
							e.printStackTrace();
						}

						editor.putBoolean("firststart", false);
						// startCounter counts completed startups; the pre-increment saves the new
						// value.
						editor.putInt("startcounter", ++startCounter);
						editor.commit();

						try {
							// When no sync ran, the built-in dialog is null; the resulting
							// exception is caught and ignored.
							if(RGCApplication.PROGRESS_CLASS == null){
								syncProgressDialog.dismiss();
							}else{
								RGCApplication.PROGRESS_CLASS.dismiss();
							}
						} catch (Exception e) {

						}

						// The prompt appears only online, with no stored registration status, and
						// while the counter after the increment is below 5, which means the first
						// four completed starts. Register opens the registration screen with
						// "startupreg" set and does not finish this activity; later opens the app
						// normally.
						if(online && startCounter < 5 && settings.getString("regstatus", "").equals("") ){

							dismissProgress(); //close splash before errorbox
							AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
							builder.setMessage(getString(R.string.wannaRegister));
							builder.setCancelable(false);
							builder.setPositiveButton(getString(R.string.register), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										Intent intent = new Intent(AbstractStartupActivity.this, RGCApplication.REGISTRATION_CLASS);
										intent.putExtra("startupreg", true);
										startActivity(intent);
								}
							});
							builder.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									startAppNormal();
								}
							});

							// The dialog is shown only while the activity is active; a stale
							// window token is logged instead of crashing.
							if(checkIfActivityIsActive()) {
								try {
									AlertDialog alert = builder.create();
									alert.show();
								} catch (WindowManager.BadTokenException bte) {
									Log.e(getClass().getSimpleName(), "", bte);
								}
							}
						}
						// start normal if splash offset is set
						else if(RGCApplication.SPLASH_OFFSET > 0){
							Handler handler = new Handler();
				    		handler.postDelayed(new Runnable() {
								public void run() {
									startAppNormal();
								}
							}, RGCApplication.SPLASH_OFFSET);

						}
						// start normal
						else{
							startAppNormal();

						}
					}
				}
	    		else {

					// On a failed first start, try again runs a new sync and later closes the app;
					// otherwise the user can restart the app or quit.
					if(firstStart){

						dismissProgress(); //close splash before errorbox
						AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
						builder.setMessage(getString(R.string.errorOnSync));
						builder.setCancelable(false);
						builder.setPositiveButton(getString(R.string.tryAgain), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									launch(true);
							}
						});
						builder.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});

						if(checkIfActivityIsActive()) {
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
		        	else{

		        		dismissProgress(); //close splash before errorbox
						AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
						builder.setMessage(getString(R.string.errorOnSync));
						builder.setCancelable(false);
						builder.setPositiveButton(getString(R.string.restart), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									restart();
							}
						});
						builder.setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});

						if(checkIfActivityIsActive()) {
							AlertDialog alert = builder.create();
							alert.show();
						}

		        	}
		    	}
			}
		}

		@Override
		public void startedCachingResources(int noOfResources) {
			// The total used as the divisor for every progress step.
			resCount = noOfResources;
		}

		@Override
		public void resourceCached() {
			// Progress is the rounded-down share of resources handled, from 0 to 100.
			cachedCount++;
			// update progress
			publishProgress(cachedCount * 100 / resCount);
		}

		@Override
		public void resourceCacheError() {
			// A failed resource advances the progress just like a cached one.
			cachedCount++;
			// update progress
			publishProgress(cachedCount * 100 / resCount);
		}

		@Override
		public void resourceAlreadyInCache() {
			// A resource that was already cached also counts toward the total.
			cachedCount++;
			// update progress
			publishProgress(cachedCount * 100 / resCount);
		}

		@Override
		public void allResourcesCached() {
			// resources loaded, set progress to 100
			publishProgress(100);
		}
	}
	
	/**
	 * Answers authentication requests with the user name and password given to its constructor.
	 */
	class MyAuthenticator extends Authenticator {
          private String user = "";
          private String pwd = "";

          public MyAuthenticator(String user, String password) {
			  this.user = user;
              pwd = password;
          }
          protected PasswordAuthentication getPasswordAuthentication() {
        	  return new PasswordAuthentication(user, pwd.toCharArray());
          }
    }
    
    private boolean checkIfActivityIsActive(){
    	// The activity counts as active unless it is finishing or onDestroy has run.
    	if(isFinishing() || isDestroyed)
    		return false;
    	return true;
    }

	private void dismissProgress(){
		// Only the built-in dialog is handled here; a custom progress class is not dismissed by
		// this method.
		if(syncProgressDialog != null && syncProgressDialog.isShowing()){
			syncProgressDialog.dismiss();
		}
	}
    
    /** Performs the anonymous registration */
	private class AnonymRegisterTask extends AsyncTask<Registrar, Integer, RegisterResp> {
		/**
		 * Registers with client id 0 and null details; every exception is printed, and rr is then
		 * returned as null.
		 */
		protected RegisterResp doInBackground(Registrar... registrar) {
			Log.i("RGC REGISTRATION", "Starting registration...");
			RegisterResp rr = null;
			try {
				rr = registrar[0].registerClient(0, null, null, null, null, null, null);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("RGC REGISTRATION", "Anonymous Registration successful!");
			return rr;
		}
		
		protected void onPostExecute(RegisterResp rr) {
			if(rr == null){
				Log.w("RGC REGISTERRESPONSE", "NULL");
			}else{
				Log.i("RGC REGISTERRESPONSE", "NOT NULL");
			}
	    	if(rr != null){

	    		// The preferences are reopened by name, and the new id is written there, not to
	    		// the field userId, so this run keeps its old value and the next startup reads the
	    		// new one.
	    		SharedPreferences settings = getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = settings.edit();
	    		Log.i("RGC NEW ID", "" +rr.getClient());
				editor.putInt("userid", rr.getClient());
				editor.commit();
				
				// Registers for push with the client id just stored.
				GCMHelper.register4Push(rr.getClient(), AbstractStartupActivity.this, true);
	    	}
		}
	}
}

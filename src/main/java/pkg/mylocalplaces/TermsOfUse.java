/*
 * Runs a three-tab screen: places near the user, the user's saved business codes, and push
 * messages, with selectedTab choosing which panel setTab shows and loads. Every server call is a
 * JSONParser request built from a "call=...&acp={json}" string inside an AsyncTask, and each
 * task's onPostExecute parses the reply on the UI thread and rebuilds the matching list or table.
 * The nearby tab needs a zip code, found by a chain: loadMap connects a LocationClient, then
 * onConnected or locationListener passes coordinates to getAddress, which tries Geocoder and, when
 * that finds no postal code, asyncTaskForZipCodeJSON, before starting asyncTaskForNearPlaces.
 * Picking a code sends it with email through asyncTaskForJSONAddCode, which stores the business
 * details in SharedPreferences. The fields code, email, zipcode, currentLatLng and the two
 * BusinessCode lists are shared by these callbacks and tasks, so each must be set before the task
 * that reads it runs.
 */
package pkg.mylocalplaces;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.mylocalplaces.util.CommonFunctions;
import pkg.mylocalplaces.util.CustomImageView;
import pkg.mylocalplaces.util.IsNetworkConnection;
import pkg.mylocalplaces.util.PrefUtils;

/**
 * The activity is its own connection-callback and failure listener, which is why loadMap can pass
 * this three times to the LocationClient constructor.
 */
public class TermsOfUse extends Activity implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		LocationListener {

	/**
	 * url is overwritten by asyncTaskForJSON and asyncTaskForJSONAddCode on their background
	 * threads, so it only holds the most recent request string.
	 */
	String url = "", json;
	InputStream is;
	JSONArray contacts = null;
	SharedPreferences preferences;
	/**
	 * email holds the "screenName" preference, code is the business code that
	 * asyncTaskForJSONAddCode sends, and Agentkey receives the code the server echoes back on
	 * success.
	 */
	String email = "", Agentkey = "", code = "";
	Button btnTerms_Submit, btnSearch;
	EditText etTerms_BCode, et_bcode;
	Button leftButton;
	LinearLayout btn_right;
	private Dialog alert;
	TextView titleTextView;
	ListView lvcode;
	TableLayout tlcodeNear;
	/**
	 * isError is written in doInBackground and read in onPostExecute of asyncTaskForJSONAddCode;
	 * isNeedToRefesh turns true after a code is loaded and false once the code list is reloaded.
	 */
	boolean isNeedToRefesh = false, isError, isFromLogin, fromsetting;
	private DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * These hold pixel values that onCreate scales from density-independent amounts, so swipe
	 * detection feels the same across screen densities.
	 */
	private int REL_SWIPE_MIN_DISTANCE, REL_SWIPE_MAX_OFF_PATH,
			REL_SWIPE_THRESHOLD_VELOCITY;
	private float mStartingX = 0;
	private ArrayList<BusinessCode> businessCodes = new ArrayList<BusinessCode>();

	/**
	 * Rows of tlcodeNear carry their index in this list as their tag, so this list and the table
	 * must be rebuilt together.
	 */
	private ArrayList<BusinessCode> businessCodesNearByMe = new ArrayList<BusinessCode>();
	/**
	 * Filled by asyncTaskForJSON when the sponsor request succeeds and spliced into businessCodes
	 * by parseAndSetData; a failed request leaves the previous value in place.
	 */
	BusinessCode sponserBCode;
	/**
	 * 0 is the nearby panel, 1 the saved codes, 2 the notifications; starting at 1 makes onCreate
	 * open on the saved codes.
	 */
	int selectedTab = 1;
	LatLng currentLatLng;
	LocationManager locationManager = null;
	private LocationClient locationClient;
	private LocationRequest loactionRequest;
	/**
	 * Written by getAddress and asyncTaskForZipCodeJSON, and read by nearbysearchurl each time a
	 * nearby request is built.
	 */
	String zipcode = "";
	Location currentLocation;
	Location mCurrentLocation;
	double currentLatitude;
	double currentLongitude;
	private DisplayImageOptions options;
	ImageLoader imageLoader;
	int prevCell = -1;
	
	LinearLayout lllocalplaces, llmyplaces;
	ListView lv_allnoti;
	TextView tvaddplace, tvmyplaces, tvnotifications;
	
	/**
	 * Sets up the shared ImageLoader and the display options that CategoryAdaptor.displayImage
	 * uses, so it has to run before any row is bound; onCreate calls it before setTab starts the
	 * first load.
	 */
	private void initLoader() {
		// Missing or failed images fall back to the noimages drawable, bitmaps are decoded as
		// RGB_565 and cached in memory and on disc, and the rounded displayer uses a radius of 0.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.noimages)
				.showImageOnFail(R.drawable.noimages).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		// Loader threads run at NORM_PRIORITY - 2, which is 3, and LIFO order serves the most
		// recently requested image first, such as rows just scrolled into view.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// ImageLoader is a process-wide singleton, so this configuration applies to every user of
		// getInstance.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.termsofuse);
		// Both extras default to false when the launching intent does not carry them.
		isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);
		fromsetting = getIntent().getBooleanExtra("fromsetting", false);
		preferences = getSharedPreferences(MyConstants.APP_NAME,
				Context.MODE_PRIVATE);
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// This converts dp to px with rounding. At 320 dpi, 120 * 320 / 160 + 0.5 gives 240 px;
		// the next two lines give 500 px of allowed vertical drift and 400 px/s of speed.
		REL_SWIPE_MIN_DISTANCE = (int) (120.0f * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT + 0.5);
		REL_SWIPE_MAX_OFF_PATH = (int) (250.0f * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT + 0.5);
		REL_SWIPE_THRESHOLD_VELOCITY = (int) (200.0f * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT + 0.5);
		email = preferences.getString("screenName", "");
		// init must come first because setTab below touches the views that init looks up.
		init();
		initLoader();
		
		// With selectedTab at 1, this shows the saved-codes panel and starts asyncTaskForJSON.
		setTab();
	}

	private void init() {

		tvaddplace = (TextView) findViewById(R.id.tvaddplace);
		tvmyplaces = (TextView) findViewById(R.id.tvmyplaces);
		tvnotifications = (TextView) findViewById(R.id.tvnotifications);
		
		lllocalplaces = (LinearLayout) findViewById(R.id.lllocalplaces);
		llmyplaces = (LinearLayout) findViewById(R.id.llmyplaces);
		
		lv_allnoti = (ListView) findViewById(R.id.lv_allnoti);
		
		leftButton = (Button) findViewById(R.id.btn_left);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.manage_places));
		leftButton.setVisibility(View.INVISIBLE);
		leftButton.setBackgroundResource(0);
		leftButton.setTextAppearance(this, R.style.buttontextstyle);
		leftButton.setText(getString(R.string.back));

		etTerms_BCode = (EditText) findViewById(R.id.etTerms_BCode);

		et_bcode = (EditText) findViewById(R.id.et_bcode);
		lvcode = (ListView) findViewById(R.id.lvcode);
		tlcodeNear = (TableLayout) findViewById(R.id.tlcodeNear);

		// && binds tighter than ||, so the keyboard's Search or Done action, or a hardware Enter
		// key-down, runs the same search as btnSearch; returning true consumes that action.
		et_bcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					searchBusinessCode();
					handled = true;
				}
				return handled;
			}
		});

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchBusinessCode();
			}
		});

		btnTerms_Submit = (Button) findViewById(R.id.btnTerms_Submit);
		btnTerms_Submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonFunctions.ButtonClickEffect(v);
				
				// Hiding the keyboard is best-effort; any failure is ignored so the submit still
				// goes ahead.
				try{
					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
				} catch (Exception e) {

				}
				IsNetworkConnection isNetwork = new IsNetworkConnection();
				// code is read only when there is a connection, and the task runs with isToAdd
				// true, so success shows the "Place has been added" dialog instead of opening
				// HomeActivity.
				if (isNetwork.checkNetworkConnection(TermsOfUse.this)) {
					code = etTerms_BCode.getText().toString().trim();
					new asyncTaskForJSONAddCode(true).execute();
				} else {
					new MyAleartDialog(TermsOfUse.this, "" + MyConstants.TAG, "Please check internet connection.", false); 					
				}
			
			}
		});

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonFunctions.ButtonClickEffect(v);
				finish();
			}
		});

		btn_right = (LinearLayout) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonFunctions.ButtonClickEffect(v);
				// Opened with request code 1; onActivityResult acts only on 10, so coming back
				// from Settings does not trigger a reload here.
				Intent iSettings = new Intent(TermsOfUse.this,
						Settings.class);
				startActivityForResult(iSettings, 1);
			}
		});

		tvaddplace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab handler calls setTab only when the tab actually changes, so tapping the
				// current tab does not fetch again.
				if(selectedTab != 0) {
					selectedTab = 0;
					setTab();
				}
			}
		});
		tvmyplaces.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedTab != 1) {
					selectedTab = 1;
					setTab();
				}
			}
		});
		tvnotifications.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedTab != 2) {
					selectedTab = 2;
					setTab();
				}
			}
		});
		
		// Taps and swipes on lvcode go through MyGestureDetector instead of the ListView's
		// item-click listener, which is how the left and right swipe that shows or hides a row's
		// delete button is told apart from a tap.
		final GestureDetector gestureDetector = new GestureDetector(
				new MyGestureDetector());
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		lvcode.setOnTouchListener(gestureListener);
	}
	
	/**
	 * Sends the trimmed text with appId as a searchNearby call; the reply replaces the rows of the
	 * nearby table through asyncTaskForNearPlaces. Input that trims to nothing shows an alert and
	 * sends no request.
	 */
	private void searchBusinessCode(){
		String str = et_bcode.getText().toString().trim();
		if (str.length() > 0) {
			new asyncTaskForNearPlaces()
					.execute("call=searchNearby&acp={\"search\":\""
							+ str + "\",\"appId\":\"" + MyConstants.appId + "\"}");
		} else {
			new MyAleartDialog(TermsOfUse.this, MyConstants.APP_NAME, "Please enter city or zip code", false);
		}
	}
	
	/**
	 * Shows only the selected panel, gives the selected tab white text on the tabbutton color and
	 * the other two the reverse, and then loads that panel's data.
	 */
	private void setTab() {
    	if(selectedTab == 0) {
			lllocalplaces.setVisibility(View.VISIBLE);
			llmyplaces.setVisibility(View.GONE);
			lv_allnoti.setVisibility(View.GONE);
			
			tvmyplaces.setTextColor(getResources().getColor(R.color.tabbutton));
			tvaddplace.setTextColor(getResources().getColor(R.color.white));
			tvnotifications.setTextColor(getResources()
					.getColor(R.color.tabbutton));
			
			tvmyplaces.setBackgroundColor(getResources().getColor(R.color.white));
			tvnotifications.setBackgroundColor(getResources().getColor(R.color.white));
			tvaddplace.setBackgroundColor(getResources().getColor(R.color.tabbutton));

			
			// A saved location that is non-null and non-empty means a lookup already happened, so
			// nearby places are fetched at once with the current zipcode; otherwise the location
			// lookup chain starts.
			if(PrefUtils.getCurrentLocation(preferences)!= null && !PrefUtils.getCurrentLocation(preferences).equalsIgnoreCase("")) {
				new asyncTaskForNearPlaces().execute(nearbysearchurl());
			}else {
				loadMap();
			}
			
		}else if(selectedTab == 1) {
			lllocalplaces.setVisibility(View.GONE);
			llmyplaces.setVisibility(View.VISIBLE);
			lv_allnoti.setVisibility(View.GONE);
			
			tvaddplace.setTextColor(getResources().getColor(R.color.tabbutton));
			tvmyplaces.setTextColor(getResources().getColor(R.color.white));
			tvnotifications.setTextColor(getResources().getColor(R.color.tabbutton));
			
			tvaddplace.setBackgroundColor(getResources().getColor(R.color.white));
			tvnotifications.setBackgroundColor(getResources().getColor(R.color.white));
			tvmyplaces.setBackgroundColor(getResources().getColor(R.color.tabbutton));
			
			// The saved codes are fetched again every time this tab is selected, which is also how
			// deletes and adds become visible.
			new asyncTaskForJSON().execute();
			
		}else if(selectedTab == 2) {
			lllocalplaces.setVisibility(View.GONE);
			llmyplaces.setVisibility(View.GONE);
			lv_allnoti.setVisibility(View.VISIBLE);
			
			tvaddplace.setTextColor(getResources().getColor(R.color.tabbutton));
			tvnotifications.setTextColor(getResources().getColor(R.color.white));
			tvmyplaces.setTextColor(getResources()
					.getColor(R.color.tabbutton));
			
			tvaddplace.setBackgroundColor(getResources().getColor(R.color.white));
			tvmyplaces.setBackgroundColor(getResources().getColor(R.color.white));
			tvnotifications.setBackgroundColor(getResources().getColor(R.color.tabbutton));
			
			// notis is null before the first fetch; once it holds at least one message, returning
			// to this tab reuses the list already on lv_allnoti. An empty result makes each visit
			// fetch again.
			if (notis == null || notis.size() == 0)
				if (new IsNetworkConnection().checkNetworkConnection(this)) {
					new asyncTaskForNotiJSON().execute();
				} else {
					new MyAleartDialog(TermsOfUse.this, "" + MyConstants.TAG, "Please check internet connection.",
							false);
					
				}
		}
	}
	
	/**
	 * Starts the location chain only when Play services reports SUCCESS; the connection result
	 * arrives later in onConnected or onConnectionFailed.
	 */
	public void loadMap() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode == ConnectionResult.SUCCESS) {
			
			loactionRequest = LocationRequest.create();

			// Use high accuracy
			loactionRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

			// Set the update interval to 20 seconds
			loactionRequest.setInterval(20 * 1000);

			// a client from an earlier opening of the tab stops its updates first
			if (locationClient != null) {
				locationClient.disconnect();
			}
			// connect is asynchronous, and the same client is reconnected in onStart and
			// disconnected in onStop.
			locationClient = new LocationClient(this, this, this);
			locationClient.connect();

		} else {
			// 9000 is passed only as the request code of the error dialog; onActivityResult does
			// nothing for it.
			int requestCode = 9000;

			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
					requestCode);
			dialog.show();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.v("onConnectionFailed", "connection fail");

		// Shows the Play services resolution dialog for the returned error code.
		Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
				connectionResult.getErrorCode(), this, 9000);
		dialog.show();

	}

	@Override
	public void onConnected(Bundle arg0) {		
		Log.d("System out", "onConnected: location service connected");
		
		boolean isGPS = false;
		boolean isNetwork = false;
		// Location is used only when the network or GPS provider is enabled in system settings;
		// otherwise the user is offered the settings screen, and returning from it reruns loadMap
		// through onActivityResult.
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		isNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isNetwork || isGPS) {

			// The last known fix is used straight away when there is one. When it is null, updates
			// are requested and delivered to the locationListener field rather than to this
			// activity.
			mCurrentLocation = locationClient.getLastLocation();

			if (mCurrentLocation != null) {
				Log.d("System out", "onConnected: Location: "
						+ mCurrentLocation.getLatitude() + " : "
						+ mCurrentLocation.getLongitude());
				currentLatLng = new LatLng(mCurrentLocation.getLatitude(),
						mCurrentLocation.getLongitude());
				getAddress(currentLatLng.latitude, currentLatLng.longitude);
			} else {
				locationClient.requestLocationUpdates(loactionRequest, locationListener);
			}
		} else {
			LocationAleartDialog( 			TermsOfUse.this, MyConstants.APP_NAME,
 "Please enable your location service to get your current location.\nSettings->My Location", false);	
		}
	}

	@Override
	public void onDisconnected() {
		Log.d("System out", "onConnectionFailed: Disconnect");
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d("System out", "onLocationChanged: called");
		currentLatLng = new LatLng(location.getLatitude(),
				location.getLongitude());
		currentLatLng = new LatLng(mCurrentLocation.getLatitude(),
				mCurrentLocation.getLongitude());
		getAddress(currentLatLng.latitude, currentLatLng.longitude);
	}

	@Override
	protected void onStart() {
		if (locationClient != null) {
			locationClient.connect();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {

		// Disconnecting when the activity leaves the screen stops the updates requested in
		// onConnected.
		if (locationClient != null) {
			locationClient.disconnect();
		}

		super.onStop();
	}

	private void parseAndSetDataNear(String codes) {
		try {

			// Cleared before parsing. The table is rebuilt only after every item parses, and on an
			// exception it is emptied too, so no row indexes past the list.
			businessCodesNearByMe.clear();

			// Each array element is mapped to a BusinessCode by JSONHandler; an element that fails
			// to parse throws and drops into the catch below.
			JSONArray codesJSONArray = new JSONArray(codes);
			for (int i = 0; i < codesJSONArray.length(); i++) {
				JSONObject codeObject = codesJSONArray.getJSONObject(i);
				BusinessCode businessCode = (BusinessCode) new JSONHandler().parse(
						codeObject.toString(), BusinessCode.class, "pkg.mylocalplaces");
				businessCodesNearByMe.add(businessCode);

			}
			// The table is rebuilt by calling the adapter's getView directly with no recycled
			// view, so every row is freshly inflated; each row is tagged with its index for
			// mitemlistnear.
			tlcodeNear.removeAllViews();
			CategoryAdaptor adaptor = new CategoryAdaptor(TermsOfUse.this,
					R.layout.item_category, businessCodesNearByMe);
			if (adaptor != null && adaptor.getCount() > 0) {
				for (int i = 0; i < adaptor.getCount(); i++) {
					TableRow tr = new TableRow(TermsOfUse.this);
					tr.addView(adaptor.getView(i, null, null));
					tr.setTag(Integer.valueOf(i));
					tr.setOnClickListener(mitemlistnear);
					tlcodeNear.addView(tr);
				}
			}
		} catch (Exception e) {
			tlcodeNear.removeAllViews();
		}
	}

	private void parseAndSetData(String codes) {
		try {

			businessCodes.clear();

			// If parsing fails partway, businessCodes keeps only the items added so far while the
			// ListView still shows the same list object.
			JSONArray codesJSONArray = new JSONArray(codes);
			for (int i = 0; i < codesJSONArray.length(); i++) {
				JSONObject codeObject = codesJSONArray.getJSONObject(i);
				BusinessCode businessCode = (BusinessCode) new JSONHandler().parse(
						codeObject.toString(), BusinessCode.class, "pkg.mylocalplaces");
				businessCodes.add(businessCode);

			}
			// The sponsor goes at index 2 when there are more than two codes, and at the end
			// otherwise. For [A,B,C] this gives [A,B,S,C]; for [A] it gives [A,S]; for [] it gives
			// [S].
			if (businessCodes.size() > 2) {
				if(sponserBCode !=null){
				businessCodes.add(2, sponserBCode);
				}
			} else if (sponserBCode != null) {
				businessCodes.add(sponserBCode);
			}

			// The saved string includes the sponsor's code and is in ArrayList.toString form, for
			// example "[A, B, S, C]".
			ArrayList<String> codesarray = new ArrayList<String>();
			for (int i = 0; i < businessCodes.size(); i++) {
				codesarray.add(businessCodes.get(i).getCode());
			}

			// saving codes in sharedPref
			PrefUtils.saveMLP_CODES(preferences, codesarray.toString());

			// The adapter wraps businessCodes itself, so positions from pointToPosition index
			// straight into that list, and getSwipeItem's flag changes show up after
			// notifyDataSetChanged.
			lvcode.setAdapter(new CategoryAdaptor(TermsOfUse.this,
					R.layout.item_category, businessCodes));

		} catch (Exception e) {
			// the shown adapter holds businessCodes, cleared above
			if (lvcode.getAdapter() != null) {
				((CategoryAdaptor) lvcode.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	/**
	 * position must index businessCodes in display order, which holds because the adapter wraps
	 * that same list. isToAdd is false, so success opens HomeActivity.
	 */
	private void clickevent(int position) {
		code = businessCodes.get(position).getCode();
		email = preferences.getString("screenName", "");
		new asyncTaskForJSONAddCode(false).execute();
	}

	View.OnClickListener mitemlist = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = Integer.parseInt(v.getTag().toString());
			clickevent(position);
		}
	};

	View.OnClickListener mitemlistnear = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer set in parseAndSetDataNear; it is turned into a string and
			// parsed back to pick the code.
			int position = Integer.parseInt(v.getTag().toString());
			code = businessCodesNearByMe.get(position).getCode();
			email = preferences.getString("screenName", "");
			new asyncTaskForJSONAddCode(true).execute();

		}
	};

	/**
	 * Runs two requests in sequence on the background thread, first the sponsor and then the
	 * user's codes, so sponserBCode is set before parseAndSetData uses it in onPostExecute.
	 */
	public class asyncTaskForJSON extends AsyncTask<Void, Void, String> {

		private final ProgressDialog dialog = new ProgressDialog(TermsOfUse.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog.setTitle("Loading");
				dialog.setMessage("Please wait...");
				dialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			JSONParser jParser = new JSONParser();
			String sponsorUrl = "call=getSponsor&acp={\"zipcode\":\""+"74464"+"\"}";
			try {
				String sponserRes = jParser.getJSONFromUrl(sponsorUrl);
				JSONObject c = new JSONObject(sponserRes);
				if (c.has("status")
						&& c.getString("status").equalsIgnoreCase("success")) {
					JSONObject data = c.getJSONObject("data");
					sponserBCode = (BusinessCode) new JSONHandler().parse(
							data.toString(), BusinessCode.class, "pkg.mylocalplaces");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			url = "call=getcodes&acp={\"userId\":\""
					+ preferences.getString("userId", "") + "\"}";
			String res = jParser.getJSONFromUrl(url);
			// Concatenating with "" turns a null reply into the text "null", which fails
			// JSONObject parsing in onPostExecute and is caught there, leaving the list as it was.
			return "" + res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {dialog.dismiss();} catch(Exception e){}
			isNeedToRefesh = false;
			try {
				JSONObject c = new JSONObject(result);
				if (c.has("status")
						&& c.getString("status").equalsIgnoreCase("success")) {
					JSONObject data = c.getJSONObject("data");					
					// getString on an array value returns the array's JSON text, which
					// parseAndSetData parses again.
					parseAndSetData(data.getString("codes"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * isToAdd decides what success does: true shows a confirmation whose OK reloads the saved
	 * codes on tab 1, and false opens HomeActivity.
	 */
	public class asyncTaskForJSONAddCode extends AsyncTask<Void, Void, String> {

		private final ProgressDialog dialog = new ProgressDialog(TermsOfUse.this);
		/**
		 * code and email are read from the activity when doInBackground runs, so callers set them
		 * before calling execute.
		 */
		boolean isToAdd = false;

		public asyncTaskForJSONAddCode(boolean isToAdd) {
			this.isToAdd = isToAdd;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Reset here and set again in doInBackground; onPostExecute reads the final value.
				isError = false;
				dialog.setTitle("Loading");
				dialog.setMessage("Looking for your local places \n Please wait...");
				dialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			JSONParser jParser = new JSONParser();
			url = "call=loadcode&acp={\"code\":\""
					+ code +"\""
					+ ",\"email\":\"" + email + "\"}";
			String response = jParser.getJSONFromUrl(url);
			// Only a success reply with every field clears isError. An error status returns
			// its message; no reply, another status or a JSONException returns "Error: " and
			// the reply.
			isError = true;
			try {
				// Every getString below throws JSONException when its field is missing, which
				// skips commit, so a partial reply saves none of these keys.
				SharedPreferences.Editor editor = preferences.edit();
				JSONObject c = new JSONObject("" + response);

				if (c.has("status")) {
					String status = c.getString("status");
					if (status.equalsIgnoreCase("success")) {
						JSONObject data = c.getJSONObject("data");
						Agentkey = data.getString("code");
						// Storing Bussiness Information
						editor.putString("businessId",
								data.getString("businessId"));
						editor.putString("code",
								Agentkey);
						editor.putString("businessName",
								data.getString("businessName"));
						editor.putString("bussiness_firstname",
								data.getString("firstname"));
						editor.putString("bussiness_lastname",
								data.getString("lastname"));
						editor.putString("officePhone",
								data.getString("officePhone"));
						editor.putString("cellPhone",
								data.getString("cellPhone"));
						editor.putString("textPhone",
								data.getString("textPhone"));
						editor.putString("bussiness_email",
								data.getString("email"));
						editor.putString("bussiness_description",
								data.getString("description"));
						editor.putString("bannerImage",
								data.getString("bannerImage"));
						editor.putString("profileImage",
								data.getString("profileImage"));

						// Commit the edits

						editor.commit();
						isError = false;
					} else if (status.equalsIgnoreCase("error")) {
						isError = true;
						// When the error reply has no data.error, getJSONObject or getString
						// throws, and the catch leads to the "Error: " return below.
						return c.getJSONObject("data").getString("error");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return isError ? "Error: " + response : Agentkey;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// result holds either the server's error text or "Error: " followed by the raw reply,
			// and is shown as it stands.
			if (isError) {
				new MyAleartDialog(TermsOfUse.this, MyConstants.APP_NAME, "" + result, false);				
			} else {
				isNeedToRefesh = true;
				if (isToAdd) {
					MyAleartDialogAddBCode(TermsOfUse.this, "EXCELLENT!",
							"Place has been added.", false);
				} else {
					Intent iHome = new Intent(TermsOfUse.this,
							HomeActivity.class);
					startActivity(iHome);
				}
			}
			// The progress dialog is closed after the outcome dialog or activity has been started.
			try {dialog.dismiss();} catch(Exception e){}

		}
	}

	private void myOnItemClick(int position) {
		// pointToPosition returns -1 when the point is not on any row, so taps between or below
		// rows do nothing.
		if (position >= 0) {
			onItemClickListener(lvcode.getAdapter(), position);
		}

	}

		/**
		 * A right swipe hides the delete button on that row only; a left swipe shows it on that
		 * row and hides it on every other, so for rows 0 to 3, a left swipe on 2 leaves only row 2
		 * with a delete button.
		 */
		public void getSwipeItem(boolean isRight, int position) {
			if (isRight) {
				businessCodes.get(position).setDeleteVisible(false);
			} else {
				for (int i = 0; i < businessCodes.size(); i++) {
					if (i == position)
						businessCodes.get(i).setDeleteVisible(true);
					else
						businessCodes.get(i).setDeleteVisible(false);
				}
			}
			((CategoryAdaptor) lvcode.getAdapter())
					.setBusinessCods(businessCodes);
			((CategoryAdaptor) lvcode.getAdapter()).notifyDataSetChanged();

		}

		// Handles taps and horizontal swipes on the list of codes
		class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
			/**
			 * The row under the finger when it touched down, or -1, compared in onFling so a swipe
			 * only acts on the row it started on.
			 */
			private int downPosition = -1;

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Every single tap on a row counts as selecting it; returning true marks the tap
				// as handled.
				int pos = lvcode.pointToPosition((int) e.getX(),
						(int) e.getY());
				myOnItemClick(pos);
				return true;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				downPosition = lvcode.pointToPosition((int) e.getX(),
						(int) e.getY());
				// SimpleOnGestureListener.onDown returns false, so the down event is not reported
				// as consumed and the ListView keeps its own scrolling.
				return super.onDown(e);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {

				// Too much vertical drift means this was not a horizontal swipe. At 320 dpi,
				// moving 600 px up or down exceeds the 500 px limit and is ignored.
				if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)
					return false;

				// right to left swipe
				if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
					// The row is looked up at the start x and the end y of the fling.
					int pos = lvcode.pointToPosition((int) e1.getX(),
							(int) e2.getY());
					if (pos >= 0) {
						// Acts only when the fling lands on the same row the finger went down on
						// (downPosition from onDown).
						if (downPosition == pos) {
							getSwipeItem(false, pos);
						}
					}
				} else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
					int pos = lvcode.pointToPosition((int) e1.getX(),
							(int) e2.getY());
					if (pos >= 0) {
						if (downPosition == pos) {
							getSwipeItem(true, pos);
						}
					}
				}
				// Always returning false means a fling is never reported as consumed.
				return false;

			}

		}

	/**
	 * The adapter argument is not read; only the position is passed on.
	 */
	public void onItemClickListener(ListAdapter parent,
			final int position) {
		clickevent(position);
	}

	private void MyAleartDialogAddBCode(Activity context, String title,
			String message, boolean finishFlag) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null or empty title becomes "Network Alert!" and an empty message becomes a
		// no-internet notice; message must not be null because equalsIgnoreCase is called on it.
		if (title != null && !title.equalsIgnoreCase("")) {
			builder.setTitle("" + title);
		} else {
			builder.setTitle("Network Alert!");
		}
		builder.setMessage(""
				+ (message
						.equalsIgnoreCase("") ? "It seems that you do not have internet access right now. An internet connection is required."
						: message));
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// This dismisses whatever dialog the alert field holds when OK is pressed, a field
				// LocationAleartDialog also writes. Codes are reloaded only if the saved-codes tab
				// is still selected.
				alert.dismiss();
				if (selectedTab == 1) {
					new asyncTaskForJSON().execute();
				}
			}
		});
		
		alert = builder.create();
		alert.setCancelable(true);
		alert.show();
	}

	/**
	 * Keeps its own reference to the list and answers getCount and getItem from it, so
	 * setBusinessCods can swap the list behind the adapter.
	 */
	class CategoryAdaptor extends ArrayAdapter<BusinessCode> {
		private List<BusinessCode> businessCods = null;

		public CategoryAdaptor(Context context, int textviewid,
				List<BusinessCode> objects) {
			super(context, textviewid, objects);
			businessCods = objects;

		}

		@Override
		public int getCount() {
			// A null list yields zero rows rather than an exception.
			return businessCods != null ? businessCods.size() : 0;
		}

		public List<BusinessCode> getBusinessCods() {
			return businessCods;
		}

		public void setBusinessCods(List<BusinessCode> businessCods) {
			this.businessCods = businessCods;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public BusinessCode getItem(int position) {
			return businessCods != null ? businessCods.get(position) : null;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			View row = v;
			try {
				if (row == null) {
					LayoutInflater mInflater = (LayoutInflater) TermsOfUse.this
							.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					row = mInflater.inflate(R.layout.item_category, null);

				}
				final BusinessCode data = businessCods.get(position);

				if (data != null) {

					TextView tvitemtitle = (TextView) row
							.findViewById(R.id.tvitemtitle);
					tvitemtitle.setText(data.getName());

					CustomImageView ivitem = (CustomImageView) row
							.findViewById(R.id.ivitem);
					displayImage(data.getBanner(), ivitem, options);

					final Button btn_delete = (Button) row
							.findViewById(R.id.btn_delete);
					btn_delete.setTag(position);
					if (data.isDeleteVisible()) {
						btn_delete.setVisibility(View.VISIBLE);
						// The click uses the row's own BusinessCode captured here, not the tag,
						// and on a successful delete the saved-codes tab is reloaded.
						btn_delete.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								
								new asyncTaskToDeleteBCode().execute(""+data.getCode());
							}
						});
					} else {
						// Both branches are needed because rows are recycled; without GONE here a
						// reused row could keep a button shown for another code.
						btn_delete.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return row;
		}

		private void displayImage(String url, CustomImageView ivitem,
				DisplayImageOptions options) {
			imageLoader.displayImage(url, ivitem, options);

		}

		public void ShowSort(View V) {
			Button layDelete = (Button) V.findViewById(R.id.btn_delete);
			LinearLayout layData = (LinearLayout) V.findViewById(R.id.layData);
			if (layData != null && layDelete != null) {
				// Slides layData left by 20% of its own width over 400 ms, and fillAfter keeps it
				// there so the delete button stays uncovered.
				TranslateAnimation slide = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -0.2f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				slide.setDuration(400);
				slide.setFillAfter(true);
				slide.setFillEnabled(true);
				layData.startAnimation(slide);
				layDelete.setVisibility(View.VISIBLE);
			}
		}

		public void ShowRestDtls(View V) {
			final Button layDelete = (Button) V.findViewById(R.id.btn_delete);
			LinearLayout layData = (LinearLayout) V.findViewById(R.id.layData);
			if (layData != null && layDelete != null) {
				TranslateAnimation slide = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, -0.2f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				slide.setDuration(400);
				slide.setFillAfter(true);
				slide.setFillEnabled(true);
				layData.startAnimation(slide);
				// The Handler binds to the calling thread's Looper, so this must run on the UI
				// thread. It hides the button 50 ms after the 400 ms slide back ends, at 450 ms.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						layDelete.setVisibility(View.GONE);
					}
				}, slide.getDuration() + 50);
			}
		}
	}

	/**
	 * Gets the updates requested in onConnected when there was no last known location; each update
	 * repeats getAddress, which fetches nearby places only while that list is still empty.
	 */
	LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			Log.d("System out", "onLocation changed:");
			// the web geocoder's fallback reads currentLatLng
			currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			getAddress(currentLatLng.latitude, currentLatLng.longitude);
		}

	};

	/**
	 * params[0] is a full "call=...&acp=..." string, either getnearby from nearbysearchurl or
	 * searchNearby from searchBusinessCode.
	 */
	public class asyncTaskForNearPlaces extends AsyncTask<String, Void, String> {

		private final ProgressDialog dialog = new ProgressDialog(
				TermsOfUse.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog.setTitle("Loading");
				dialog.setMessage("Please wait...");
				dialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			JSONParser jParser = new JSONParser();
			String url = params[0];
			String response = jParser.getJSONFromUrl(url);
			// As in asyncTaskForJSON, a null reply becomes "null", fails parsing, and the table is
			// left unchanged.
			return "" + response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {dialog.dismiss();} catch(Exception e){}
			try {
				JSONObject c = new JSONObject(result);
				if (c.has("status")
						&& c.getString("status").equalsIgnoreCase("success")) {
					JSONObject data;
					// Two reply shapes are accepted. If data is an object, its codes are used; if
					// data is an array, as in {"status":"success","data":[...]}, getJSONObject
					// throws and the array text itself is parsed.
					try {
						data = c.getJSONObject("data");
						parseAndSetDataNear(data.getString("codes"));
					} catch (Exception e) {
						parseAndSetDataNear(c.getString("data"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	 /* Shows an alert offering to open the location settings.
     */
    private void LocationAleartDialog(Activity context, String title, String message, boolean finishFlag)
    {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
         builder.setTitle("Network Alert!");
        builder.setMessage(""+message);
        // The location settings screen is opened with request code 10, which onActivityResult
        // answers by running loadMap again.
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				alert.dismiss();
				
				startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 10);
	            
				} 
        });
        
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            	alert.dismiss();
	            // onConnected passes false, so from there this button only closes the dialog.
	            if(finishFlag){
	            	context.finish();	
	            }
            }
        });
        
        // Stored in the shared alert field so the button handlers can dismiss it.
        alert = builder.create();
        alert.setCancelable(true);
        alert.show();
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	super.onActivityResult(requestCode, resultCode, data);
    	// Runs for code 10 whatever resultCode is, so onConnected checks the providers again after
    	// any return from the settings screen.
    	if(requestCode == 10){
    	    loadMap();    		
    	}
    }
    
	/**
	 * null until the first notifications load finishes; each load replaces it with a new list.
	 */
	ArrayList<Noti> notis = null;

	private class CustomAdapter extends ArrayAdapter<Noti> {
		ArrayList<Noti> objects;

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<Noti> objects) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView; // re-use an existing view, if one is
										// supplied
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.item_noti, null);

			}
			TextView txtnotificationBName = (TextView) view
					.findViewById(R.id.txtnotificationBName);
			txtnotificationBName.setVisibility(View.VISIBLE);
			// Concatenating with "" shows a null name or message as the text "null" instead of
			// throwing.
			txtnotificationBName.setText("" + objects.get(position).getName());
			TextView titleTextView = (TextView) view
					.findViewById(R.id.txtnotificationDesc);
			titleTextView.setText(""
					+ objects.get(position).getMessage());
			return view;
		}
	}
	
	public class asyncTaskForNotiJSON extends AsyncTask<Void, Void, String> {

		private final ProgressDialog dialog = new ProgressDialog(TermsOfUse.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This task has no try around show or dismiss, unlike the others.
			dialog.setMessage("Loading...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			JSONParser jParser = new JSONParser();
			String url = "call=getAllPushMessages&acp={\"userId\":\""
					+ preferences.getString("userId", "") + "\"}";
			String response = jParser.getJSONFromUrl(url);
			// The reply is returned as is, so null reaches onPostExecute, where new JSONObject
			// throws and the catch shows a toast.
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			
			// parse and set data
			notis = new ArrayList<Noti>();
			try {
	
				JSONObject jsonObject = new JSONObject(result);
				
				if (jsonObject.has("status"))
				{
					if ((jsonObject.getString("status")).equalsIgnoreCase("success"))
					{	
						// data is read as a string and parsed as an array.
						JSONArray array = new JSONArray(jsonObject.getString("data"));
						for (int i = 0; i < array.length(); i++) {
							JSONObject message = array.getJSONObject(i);
							notis.add((Noti) new JSONHandler().parse(
									message.toString(), Noti.class, "pkg.mylocalplaces"));
	
						}
					} else {
						Toast.makeText(TermsOfUse.this, "" + result, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(TermsOfUse.this, "" + result, Toast.LENGTH_LONG).show();
				}
	
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(TermsOfUse.this, "" + result, Toast.LENGTH_LONG).show();
			}	
			// The adapter is set on every path, including errors, so the panel always shows the
			// list built so far.
			lv_allnoti.setAdapter(new CustomAdapter(TermsOfUse.this, R.layout.item_noti, notis));
			final GestureDetector detector = new GestureDetector(new GestureDetector.OnGestureListener() {
				
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return false;
				}
				
				@Override
				public void onShowPress(MotionEvent e) {
					
				}
				
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
						float distanceY) {
					return false;
				}
				
				@Override
				public void onLongPress(MotionEvent e) {
					
				}
				
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						float velocityY) {
					return false;
				}
				
				@Override
				public boolean onDown(MotionEvent e) {
					return false;
				}
			});
			lv_allnoti
					.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return detector.onTouchEvent(event);
						}
					});

		}
	}
	
	/**
	 * Built when it is used, from zipcode's value at that moment.
	 */
	private String nearbysearchurl() {
		// With zipcode "12345" this gives call=getnearby&acp={"zip":"12345","appId":...}, with
		// appId taken from MyConstants.
		return "call=getnearby&acp={\"zip\":\""+zipcode +"\",\"appId\":\""+ MyConstants.appId +"\"}";
	}
			
	/**
	 * Reached from onConnected and locationListener, so Geocoder runs on the calling thread. It
	 * asks for up to 100 addresses, takes most fields from the first, and picks the zip code as
	 * described below before storing the result and starting the next request.
	 */
	void getAddress(double latitude, double longitude)
    {
        Log.d("System out", "in getAddress");
       // Geocoder turns latitude and longitude into addresses
       Geocoder geocoder;
       List<Address> addresses;
       //Address holds details like zipCode, locality, subLocality, city...etc
      geocoder = new Geocoder(this, Locale.getDefault());
      try {
        // The Geocoder may return an empty list, which goes to the else branch below; an
        // IOException skips every later step.
        addresses = geocoder.getFromLocation(latitude, longitude, 100);
		
        Log.d("System out", "addresses.size(): "+addresses.size());
        if ( addresses.size()> 0 )
        {
        	Log.d("System out", "getAddress : found address");
             // Locality, admin areas and coordinates come only from the first address, even when
             // the zip code ends up coming from a later one.
             Address address = addresses.get(0);
             
            
             JSONObject locdtls = new JSONObject();
             locdtls.put("Locality", address.getLocality());
             locdtls.put("SubLocality", address.getSubLocality());
             locdtls.put("Latitude", address.getLatitude());
             locdtls.put("Longitude", address.getLongitude());
             locdtls.put("SubAdminArea", address.getSubAdminArea());
             locdtls.put("AdminArea", address.getAdminArea());
             
             try {	
				zipcode = address.getPostalCode();
				// A postal code can be null, empty or the text "null"; in each case the loop looks
				// through all the addresses for the first usable one.
				if(zipcode == null || zipcode.equalsIgnoreCase("") || zipcode.equalsIgnoreCase("null"))
				{
					for (int i = 0; i < addresses.size(); i++) 
					{
						Address adrs = addresses.get(i);
						Log.d("System out", "adrs: "+adrs.toString());
						
						zipcode = adrs.getPostalCode();
						if(zipcode != null && !zipcode.equalsIgnoreCase("") && !zipcode.equalsIgnoreCase("null"))
						{
							Log.d("System out", "Finally got zipcode: "+zipcode);
							break;
						}
					 }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("System out", "zipcode: "+zipcode);
    
	             // org.json's put removes the key when the value is null, so a missing postal code
	             // or locality leaves that key out of the saved JSON.
	             locdtls.put("PostalCode", zipcode);
	             locdtls.put("CountryName", address.getCountryName());
	             locdtls.put("CountryCode", address.getCountryCode());
	            
	             
				// saving location in sharedPref
				PrefUtils.saveCurrentLocation(preferences, locdtls.toString());
			    
			    // After a scan with no match, zipcode can be null, which also leads to the web
			    // lookup in the else branch.
			    if(zipcode != null && !zipcode.equalsIgnoreCase("")){
					Log.d("System out", "getcurrentlocaiton");
					// Nearby places are fetched only while the list is empty, so repeated location
					// updates do not refetch once rows exist.
					if(businessCodesNearByMe.size() == 0){
						 Log.d("System out", "getcurrentlcaiton: get near places");
						 new asyncTaskForNearPlaces().execute(nearbysearchurl());
					}
				} else {		
					new asyncTaskForZipCodeJSON().execute();
				     
				}
                
        }else {	
	        	// With no addresses, the zipcode left from an earlier lookup decides whether
	        	// nearby places are fetched or the web lookup runs.
	        	if(zipcode != null && !zipcode.equalsIgnoreCase("")){
					Log.d("System out", "getcurrentlocaiton");
					if(businessCodesNearByMe.size() == 0){
						 Log.d("System out", "getcurrentlcaiton: get near places");
						 new asyncTaskForNearPlaces().execute(nearbysearchurl());
					}
				} else {		
					new asyncTaskForZipCodeJSON().execute();
				     
				}
          
        }
      } catch (IOException ex)
      {									    
           ex.printStackTrace();
      } catch (JSONException e) {
	      	e.printStackTrace();
      }
    }
    
    /**
     * Fills in the zip code from a web geocoding service when the Geocoder found none, using the
     * coordinates in currentLatLng, which must be set before execute.
     */
    public class asyncTaskForZipCodeJSON extends AsyncTask<Void, Void, String> {

		private final ProgressDialog dialog = new ProgressDialog(TermsOfUse.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="+currentLatLng.latitude+","+currentLatLng.longitude+"&sensor=false";
			// makeConnection takes a full address, unlike getJSONFromUrl, which takes the
			// "call=..." strings.
			String response = JSONParser.makeConnection(url);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
				
			try {
				
				JSONObject jsonObject = new JSONObject(result);
				
				if (jsonObject.has("status")) 
				{
					if ((jsonObject.getString("status")).equalsIgnoreCase("OK"))
					{	
						JSONArray array = new JSONArray(jsonObject.getString("results"));
						for (int i = 0; i < array.length(); i++) {
							JSONObject geocodeResult = array.getJSONObject(i);

							if (geocodeResult.has("types")) 
							{
								// Only the first entry of each types array is checked, and
								// matching is by substring, so "postal_code" and
								// "postal_code_prefix" both count.
								if (geocodeResult.getJSONArray("types").get(0).toString().toLowerCase().contains("postal_code")) 
								{
									JSONArray components = geocodeResult.getJSONArray("address_components");

									for (int k = 0; k < components.length(); k++) 
									{
										JSONObject component = components.getJSONObject(k);

										if (component.has("types")) 
										{
											if (component.getJSONArray("types").get(0)
													.toString().toLowerCase()
													.contains("postal_code")) 
											{
												// long_name is the full form of the component.
												zipcode = component.getString("long_name");
												break;
											}
										}
									}
									// When a result has no matching component, zipcode keeps its
									// previous value and the loop goes on to the next result.
									if (zipcode != null && !zipcode.equalsIgnoreCase("")) 
									{	
										break;
									}
								}
							}
						}
					}
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(TermsOfUse.this, "" + result, Toast.LENGTH_LONG).show();
			}
			
			Log.d("System out", "zipcode: "+zipcode);
			try {
				// Reads back the location JSON that getAddress saved, adds PostalCode, and saves
				// it again.
				JSONObject locdtls = new JSONObject(PrefUtils.getCurrentLocation(preferences));
				
	             locdtls.put("PostalCode", zipcode);            
	             
				// saving location in sharedPref
				PrefUtils.saveCurrentLocation(preferences, locdtls.toString());
				Log.d("System out", "getcurrentlocaiton");
				// As in getAddress, the nearby request runs only while no nearby rows exist.
				if(businessCodesNearByMe.size() == 0){
					 new asyncTaskForNearPlaces().execute(nearbysearchurl());
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * params[0] is the code to remove. On success, setTab runs with tab 1, which shows the
     * saved-codes panel and refetches the list without the deleted code.
     */
    public class asyncTaskToDeleteBCode extends AsyncTask<String, Void, String> {

		private final ProgressDialog dialog = new ProgressDialog(TermsOfUse.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONParser jParser = new JSONParser();
			String url = "call=deletecode&acp={\"userId\":\""
					+ preferences.getString("userId", "") + "\",\"code\":\""+params[0]+"\"}";
			String response = jParser.getJSONFromUrl(url);
			
			Log.d("System out", "response: "+response);
			return "" + response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("status"))
				{
					if ((jsonObject.getString("status")).equalsIgnoreCase("success"))
					{
						selectedTab = 1;
						setTab();
					} else {
						// Any status other than success is shown to the user as the raw reply
						// text.
						Toast.makeText(TermsOfUse.this, "" + result, Toast.LENGTH_LONG).show();
					}	
				} else {
					Toast.makeText(TermsOfUse.this, "" + result, Toast.LENGTH_LONG).show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(TermsOfUse.this, "" + result, Toast.LENGTH_LONG).show();
			}	
		}
	}
}

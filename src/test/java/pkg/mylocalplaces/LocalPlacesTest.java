package pkg.mylocalplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalPlacesTest.DeviceGeocoder.class)
public class LocalPlacesTest extends AppTest {

	/** The device's geocoder: the addresses it gives for any point. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	private LocationManager locationManager;

	@Before
	public void setDevice() {
		prefs().edit().putString("userId", "1").putString("screenName", "ann").commit();
		locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setLocationEnabled(true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		fix(36.15, -95.99);
		Address noZip = address(), withZip = address();
		noZip.setLocality("Tulsa");
		withZip.setPostalCode("74103");
		DeviceGeocoder.addresses = Arrays.asList(noZip, withZip);
	}

	/** The device's newest GPS fix. */
	private Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		return fix;
	}

	private static Address address() {
		Address address = new Address(Locale.US);
		address.setLatitude(36.15);
		address.setLongitude(-95.99);
		return address;
	}

	private TermsOfUse openLocalPlaces() {
		TermsOfUse activity = Robolectric.buildActivity(TermsOfUse.class).setup().get();
		activity.findViewById(R.id.tvaddplace).performClick();
		return activity;
	}

	private static String names(TableLayout table) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < table.getChildCount(); i++) {
			TextView title = ((TableRow) table.getChildAt(i)).findViewById(R.id.tvitemtitle);
			names.append(names.length() == 0 ? "" : ", ").append(title.getText());
		}
		return names.toString();
	}

	@Test
	public void nearMeFindsTheLocationSavesItAndListsThatZipsPlaces() throws Exception {
		TableLayout near = openLocalPlaces().findViewById(R.id.tlcodeNear);
		waitFor(() -> near.getChildCount() > 0);
		assertEquals("Tulsa Coffee House, Tulsa Bike Shop", names(near));
		JSONObject saved = new JSONObject(prefs().getString("currentlocation", ""));
		assertEquals("Tulsa", saved.getString("Locality"));

		// opened again with the location saved: no location is asked for
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ShadowAlertDialog.reset();
		TableLayout again = openLocalPlaces().findViewById(R.id.tlcodeNear);
		waitFor(() -> again.getChildCount() > 0);
		assertEquals(5, again.getChildCount());
		// the latest alert is the list's progress dialog, not the location alert
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void withNoPostalCodeFromTheDeviceTheWebGeocoderGivesTheNearestZip() throws Exception {
		fix(36.06, -95.80);
		Address noZip = address();
		noZip.setLocality("Broken Arrow");
		DeviceGeocoder.addresses = Arrays.asList(noZip);
		TableLayout near = openLocalPlaces().findViewById(R.id.tlcodeNear);
		waitFor(() -> near.getChildCount() > 0);
		assertEquals("Broken Arrow Books", names(near));
		JSONObject saved = new JSONObject(prefs().getString("currentlocation", ""));
		assertEquals("74012", saved.getString("PostalCode"));
	}

	@Test
	public void withNoFixYetOneClientWaitsAndItsFirstUpdateFindsThePlaces() throws Exception {
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		DeviceGeocoder.addresses = Arrays.asList(address());
		TermsOfUse activity = openLocalPlaces();
		waitFor(() -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		// opened again before the first fix
		activity.findViewById(R.id.tvmyplaces).performClick();
		activity.findViewById(R.id.tvaddplace).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());

		// the device geocoder gives no postal code, so the web geocoder is asked for the update's point
		shadowOf(locationManager).simulateLocation(fix(36.06, -95.80));
		TableLayout near = activity.findViewById(R.id.tlcodeNear);
		waitFor(() -> near.getChildCount() > 0);
		assertEquals("Broken Arrow Books", names(near));
	}

	@Test
	public void withBothProvidersOffTheNetworkAlertOffersSettings() throws Exception {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		openLocalPlaces();
		alertMessage();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Network Alert!", shadowOf(alert).getTitle().toString());
		assertEquals("Settings", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void searchByCityOrZipListsMatchesAndATapAddsThePlace() throws Exception {
		prefs().edit().putString("currentlocation", "{\"Locality\":\"Tulsa\"}").commit();
		TermsOfUse activity = openLocalPlaces();
		TableLayout near = activity.findViewById(R.id.tlcodeNear);
		waitFor(() -> near.getChildCount() == 5);
		EditText search = activity.findViewById(R.id.et_bcode);

		search.setText("");
		activity.findViewById(R.id.btnSearch).performClick();
		assertEquals("Please enter city or zip code", alertMessage());

		search.setText("74012");
		activity.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> near.getChildCount() == 1);
		assertEquals("Broken Arrow Books", names(near));

		search.setText("sapulpa");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> names(near).equals("Sapulpa Diner"));

		ShadowAlertDialog.reset();
		near.getChildAt(0).performClick();
		assertEquals("Place has been added.", alertMessage());
	}
}

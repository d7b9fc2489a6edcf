package pkg.mylocalplaces;

public class MyConstants {
	/** Name of the shared preferences file, also used as the title of alerts. */
	public static final String APP_NAME = "MyLocalPlaces";
	public static final String TAG = "MyLocalPlaces";
	public static final String appId = "1";
	public static final String FB_APPID = "1";
	/** The web service that JSONParser posts its calls to. */
	public static final String SERVICE_URL = "http://api.example/webservice.php";
}

package pkg.mylocalplaces;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import webservice.WebService;

/** Runs each test against a fresh web service from stubs/, reached through the JVM's HTTP proxy. */
public abstract class AppTest {
	protected WebService service;
	private HttpServer failing;

	@Before
	public void startService() throws Exception {
		service = WebService.start();
	}

	@After
	public void stopService() {
		service.stop();
		if (failing != null) {
			failing.stop(0);
		}
	}

	/** From now on every request the app makes gets this status and body, as from a failing server. */
	protected void answerEveryRequest(int status, String body) throws IOException {
		failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		failing.start();
		System.setProperty("http.proxyPort", "" + failing.getAddress().getPort());
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MyConstants.APP_NAME, 0);
	}

	/** Waits for an alert other than a progress dialog, and returns its message. */
	protected static String alertMessage() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Runs the main looper until the condition holds, while background tasks and threads go on. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}
}

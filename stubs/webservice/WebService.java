/*
 * Routes each request by host and path to handlers over the seeded JSON, changing users' codes,
 * the feed and the feedback list as calls arrive. Unlike the Graph API, any non-empty access_token
 * is accepted and only /me, /me/albums and posts to /me/feed are known. Unlike the web geocoder, a
 * reply holds one result with only the postal code of the nearest seeded business.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back end (api.example), the Facebook Graph API and the web geocoder
 * (maps.googleapis.com): a small HTTP server on 127.0.0.1 with its data in memory, seeded from
 * seed.json beside this file. start() points the JVM's HTTP proxy at it, so the app keeps the hosts
 * it names and is answered by host and path.
 */
public class WebService implements HttpHandler {

	private static final String SEED = "stubs/webservice/seed.json";
	private static final String[] LOADCODE_FIELDS = { "code", "businessId",
			"businessName", "firstname", "lastname", "officePhone",
			"cellPhone", "textPhone", "email", "description", "bannerImage",
			"profileImage" };

	private final HttpServer server;
	private final JSONArray locations, businesses, users, albums;
	private final JSONObject profile;
	/** Messages posted to the Graph feed, oldest first. */
	public final List<String> feed = new CopyOnWriteArrayList<String>();
	/** Feedback sent with the feedback call, oldest first. */
	public final List<JSONObject> feedback = new CopyOnWriteArrayList<JSONObject>();

	/** Serves on a free port of 127.0.0.1 and makes it the JVM's HTTP proxy. */
	public static WebService start() throws IOException, JSONException {
		WebService service = new WebService(new JSONObject(new String(
				Files.readAllBytes(Paths.get(SEED)), "UTF-8")));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort",
				"" + service.server.getAddress().getPort());
		return service;
	}

	private WebService(JSONObject seed) throws IOException, JSONException {
		locations = seed.getJSONArray("locations");
		businesses = seed.getJSONArray("businesses");
		users = seed.getJSONArray("users");
		profile = seed.getJSONObject("facebook").getJSONObject("me");
		albums = seed.getJSONObject("facebook").getJSONArray("albums");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange
				.getRequestHeaders().getFirst("Host");
		Map<String, String> params = form(uri.getRawQuery());
		params.putAll(form(new String(readAll(exchange.getRequestBody()),
				"UTF-8")));
		int status = 200;
		String reply;
		try {
			if ("graph.facebook.com".equals(host)) {
				reply = graph(exchange.getRequestMethod(), uri.getPath(), params);
			} else if ("maps.googleapis.com".equals(host)
					&& uri.getPath().equals("/maps/api/geocode/json")) {
				reply = geocode(params.get("latlng")).toString();
			} else if (uri.getPath().endsWith("/web-user-sign.php")) {
				reply = addrec(params).toString();
			} else if ("POST".equals(exchange.getRequestMethod())
					&& params.containsKey("call")) {
				reply = call(params);
			} else {
				status = 404;
				reply = "not found";
			}
		} catch (GraphError e) {
			status = e.status;
			reply = "{\"error\":{\"message\":" + JSONObject.quote(e.getMessage()) + "}}";
		} catch (JSONException e) {
			status = 400;
			reply = e.toString();
		}
		byte[] body = reply.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private String call(Map<String, String> params) throws JSONException {
		String name = params.get("call");
		JSONObject acp = new JSONObject(params.containsKey("acp") ? params
				.get("acp") : params.get("fdbk"));
		try {
			return new JSONObject().put("status", "success")
					.put("data", answer(name, acp)).toString();
		} catch (IllegalArgumentException e) {
			return new JSONObject().put("status", "error")
					.put("data", new JSONObject().put("error", e.getMessage()))
					.toString();
		}
	}

	private Object answer(String name, JSONObject acp) throws JSONException {
		if (name.equals("locations")) {
			return ofApp(locations, acp.getString("appId"));
		} else if (name.equals("loadcode")) {
			JSONObject business = business(acp.getString("code"));
			JSONObject user = find(users, "username", acp.optString("email"));
			if (user != null && !contains(user.getJSONArray("codes"), business.getString("code"))) {
				user.getJSONArray("codes").put(business.getString("code"));
			}
			return new JSONObject(business, LOADCODE_FIELDS);
		} else if (name.equals("getSponsor")) {
			JSONObject sponsor = find(businesses, "sponsorZip", acp.getString("zipcode"));
			if (sponsor == null) {
				throw new IllegalArgumentException("No sponsor for this zip code.");
			}
			return brief(sponsor);
		} else if (name.equals("getcodes")) {
			JSONArray codes = new JSONArray();
			JSONArray own = user(acp).getJSONArray("codes");
			for (int i = 0; i < own.length(); i++) {
				codes.put(brief(business(own.getString(i))));
			}
			return new JSONObject().put("codes", codes);
		} else if (name.equals("deletecode")) {
			JSONArray own = user(acp).getJSONArray("codes");
			for (int i = 0; i < own.length(); i++) {
				if (own.getString(i).equalsIgnoreCase(acp.getString("code"))) {
					own.remove(i);
					return "Place has been deleted.";
				}
			}
			throw new IllegalArgumentException("Place is not in your list.");
		} else if (name.equals("searchNearby") || name.equals("getnearby")) {
			String search = acp.has("search") ? acp.getString("search") : acp.getString("zip");
			JSONArray found = new JSONArray();
			JSONArray app = ofApp(businesses, acp.getString("appId"));
			for (int i = 0; i < app.length(); i++) {
				JSONObject b = app.getJSONObject(i);
				if (search.equals("") && name.equals("getnearby")
						|| search.equalsIgnoreCase(b.getString("zip"))
						|| acp.has("search") && (search.equalsIgnoreCase(b.getString("city"))
								|| search.equalsIgnoreCase(b.getString("state")))) {
					found.put(brief(b));
				}
			}
			return found;
		} else if (name.equals("getAllPushMessages")) {
			JSONArray messages = new JSONArray();
			JSONArray own = user(acp).getJSONArray("codes");
			for (int i = 0; i < own.length(); i++) {
				JSONObject b = business(own.getString(i));
				JSONArray texts = b.getJSONArray("messages");
				for (int k = 0; k < texts.length(); k++) {
					messages.put(new JSONObject().put("name", b.getString("businessName"))
							.put("message", texts.getString(k)));
				}
			}
			return messages;
		} else if (name.equals("feedback")) {
			feedback.add(acp);
			return "Thank you for your feedback.";
		} else if (name.equals("getpages")) {
			return business(acp.getString("code")).getJSONArray("pages");
		}
		throw new IllegalArgumentException("Unknown call: " + name);
	}

	private JSONObject addrec(Map<String, String> params) throws JSONException {
		if (find(users, "username", params.get("username")) != null
				|| find(users, "email", params.get("reg_email")) != null) {
			return new JSONObject().put("msg", "Username or email already exists.");
		}
		String userId = "" + (users.length() + 1);
		users.put(new JSONObject().put("userId", userId)
				.put("username", params.get("username"))
				.put("email", params.get("reg_email"))
				.put("firstname", params.get("firstname"))
				.put("lastname", params.get("lastname"))
				.put("password", params.get("reg_password"))
				.put("codes", new JSONArray()));
		return new JSONObject().put("userid", userId).put("msg", "Profile created.");
	}

	/** Reverse geocoding: the zip of the business nearest to latlng ("LAT,LNG"). */
	private JSONObject geocode(String latlng) throws JSONException {
		String[] point = latlng == null ? new String[0] : latlng.split(",", -1);
		JSONObject nearest = null;
		try {
			double lat = Double.parseDouble(point[0]), lng = Double.parseDouble(point[1]);
			double best = Double.MAX_VALUE;
			for (int i = 0; point.length == 2 && i < businesses.length(); i++) {
				JSONObject b = businesses.getJSONObject(i);
				// haversine term: grows with the great-circle distance
				double sinLat = Math.sin(Math.toRadians(b.getDouble("lat") - lat) / 2);
				double sinLng = Math.sin(Math.toRadians(b.getDouble("lng") - lng) / 2);
				double distance = sinLat * sinLat + Math.cos(Math.toRadians(lat))
						* Math.cos(Math.toRadians(b.getDouble("lat"))) * sinLng * sinLng;
				if (distance < best) {
					best = distance;
					nearest = b;
				}
			}
		} catch (RuntimeException e) {
			// fewer than two parts, or not numbers: an invalid request
		}
		if (nearest == null) {
			return new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray());
		}
		JSONArray postalCode = new JSONArray().put("postal_code");
		return new JSONObject().put("status", "OK").put("results", new JSONArray().put(
				new JSONObject().put("types", postalCode).put("address_components",
						new JSONArray().put(new JSONObject().put("long_name",
								nearest.getString("zip")).put("types", postalCode)))));
	}

	private String graph(String method, String path, Map<String, String> params)
			throws JSONException {
		if (params.get("access_token") == null || params.get("access_token").equals("")) {
			throw new GraphError(400, "An active access token is required.");
		}
		if (method.equals("GET") && path.equals("/me")) {
			return profile.toString();
		} else if (method.equals("GET") && path.equals("/me/albums")) {
			return new JSONObject().put("data", albums).toString();
		} else if (method.equals("POST") && path.equals("/me/feed")) {
			feed.add(params.get("message"));
			return new JSONObject().put("id", profile.getString("id") + "_" + feed.size()).toString();
		}
		throw new GraphError(404, "Unknown path " + path);
	}

	private JSONObject business(String code) throws JSONException {
		JSONObject business = find(businesses, "code", code);
		if (business == null) {
			throw new IllegalArgumentException("Invalid business code.");
		}
		return business;
	}

	private JSONObject user(JSONObject acp) throws JSONException {
		JSONObject user = find(users, "userId", acp.getString("userId"));
		if (user == null) {
			throw new IllegalArgumentException("Unknown user.");
		}
		return user;
	}

	private static JSONObject brief(JSONObject business) throws JSONException {
		return new JSONObject().put("code", business.getString("code"))
				.put("name", business.getString("businessName"))
				.put("banner", business.getString("bannerImage"));
	}

	private static JSONArray ofApp(JSONArray items, String appId) throws JSONException {
		JSONArray app = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("appId").equals(appId)) {
				app.put(items.getJSONObject(i));
			}
		}
		return app;
	}

	private static JSONObject find(JSONArray items, String key, String value)
			throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).optString(key).equalsIgnoreCase(value)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	private static boolean contains(JSONArray values, String value) throws JSONException {
		for (int i = 0; i < values.length(); i++) {
			if (values.getString(i).equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (text == null) {
			return params;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static class GraphError extends RuntimeException {
		final int status;

		GraphError(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}

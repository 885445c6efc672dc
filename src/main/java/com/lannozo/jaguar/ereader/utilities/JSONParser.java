/*
 * Every server call goes through the private request helper. The public methods build a JSON body
 * from their arguments where needed and pass the session cookie and CSRF token through. Two of
 * them, getOnetimeUrl and orderComplete, parse the reply for a single field. GET calls send no
 * body. Only getJSONFromUrl, and getCountryDetailsFromUrl through it, catch I/O failures and
 * return an empty string; the other methods throw them.
 */
package com.lannozo.jaguar.ereader.utilities;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's calls to its server: JSON request bodies, the session in the Cookie
 * header and the CSRF token in X-CSRF-Token. Each call returns the response body.
 */
public class JSONParser {

	private static final String TAG = "JSONParser";

	Context context;

	public JSONParser() {
	}

	public JSONParser(Context context) {
		this.context = context;
	}

	/**
	 * Posts an empty JSON object with neither session nor token; AppHost reads the reply's token
	 * field and passes it to the later calls as their token argument.
	 */
	public String postCSRFTokenUrl(String url) throws IOException {
		return request("POST", url, null, null, new JSONObject());
	}

	/**
	 * The token goes into the X-CSRF-Token header, not the body, and the JSON keys differ from the
	 * parameter names: email is sent as mail, password as pass and countryId as country.
	 */
	public String postRegisterUrl(String url, String name, String email,
			String password, String serial, String token, String mobile,
			String countryId) throws IOException, JSONException {
		JSONObject body = new JSONObject();
		body.put("name", name);
		body.put("mail", email);
		body.put("pass", password);
		body.put("serial", serial);
		body.put("mobile", mobile);
		body.put("country", countryId);
		return request("POST", url, null, token, body);
	}

	public String postLoginUrl(String url, String email, String password,
			String serial, String token) throws IOException, JSONException {
		JSONObject body = new JSONObject();
		body.put("mail", email);
		body.put("pass", password);
		body.put("serial", serial);
		return request("POST", url, null, token, body);
	}

	public String postForgotPswdUrl(String url, String token, String email)
			throws IOException, JSONException {
		JSONObject body = new JSONObject();
		body.put("mail", email);
		return request("POST", url, null, token, body);
	}

	public String getCountryDetailsFromUrl(String url) {
		return getJSONFromUrl(url, null);
	}

	/**
	 * Sends both the session cookie and the CSRF token; the date string goes into the body exactly
	 * as the caller formatted it, without checks.
	 */
	public String postNewsIssuesUrl(String url, String session, String date,
			String token) throws IOException, JSONException {
		JSONObject body = new JSONObject();
		body.put("date", date);
		return request("POST", url, session, token, body);
	}

	/**
	 * On any IOException, including an HTTP error with no body, this logs at verbose level and
	 * returns an empty string instead of throwing, so callers must treat that result as a failure;
	 * AccountTest checks this with a 503.
	 */
	public String getJSONFromUrl(String url, String session) {
		try {
			return request("GET", url, session, null, null);
		} catch (IOException e) {
			Log.v(TAG, "GET " + url + " failed: " + e.getMessage());
			return "";
		}
	}

	public String getSubscriptions(String url, String token, String session)
			throws IOException {
		return request("GET", url, session, token, null);
	}

	/**
	 * The reply is parsed as a JSON object and its integer order_id is returned; because error
	 * replies are read as bodies too, an error reply without that field throws JSONException.
	 */
	public int getOnetimeUrl(String url, String session, String productId)
			throws IOException, JSONException {
		JSONObject body = new JSONObject();
		body.put("product_id", productId);
		return new JSONObject(request("POST", url, session, null, body))
				.getInt("order_id");
	}

	/**
	 * orderId is sent as a string although getOnetimeUrl returns an int, so callers convert it, as
	 * AppHost does with String.valueOf; the result is the reply's boolean status field.
	 */
	public boolean orderComplete(String url, String session, String orderId,
			String productId) throws IOException, JSONException {
		JSONObject body = new JSONObject();
		body.put("order_id", orderId);
		body.put("product_id", productId);
		return new JSONObject(request("POST", url, session, null, body))
				.getBoolean("status");
	}

	private String request(String method, String url, String session,
			String token, JSONObject body) throws IOException {
		// Each call opens its own connection, and the finally block disconnects it whether the
		// call returns or throws.
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			connection.setRequestMethod(method);
			// Connecting and reading each give up after 15 seconds, and that reaches the caller as
			// an IOException.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (session != null) {
				connection.setRequestProperty("Cookie", session);
			}
			if (token != null) {
				connection.setRequestProperty("X-CSRF-Token", token);
			}
			// Only calls that have a body switch to output and the JSON content type; the body
			// must be written as UTF-8 before getResponseCode, because that call sends the
			// request.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream os = connection.getOutputStream();
				os.write(body.toString().getBytes("UTF-8"));
				os.close();
			}
			// Status codes of 400 and above read the error stream, so the server's error JSON is
			// returned like a normal body and callers must inspect it; getErrorStream gives null
			// when there is no body, which becomes an IOException.
			InputStream is = connection.getResponseCode() < 400 ? connection
					.getInputStream() : connection.getErrorStream();
			if (is == null) {
				throw new IOException("HTTP " + connection.getResponseCode()
						+ " without a body");
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// Each line gets a trailing newline, so a one-line reply {"a":1} comes back with a
			// newline after it, which JSON parsing ignores.
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			reader.close();
			return sb.toString();
		} finally {
			connection.disconnect();
		}
	}
}

package de.brasatia.core;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Talks to the web service: every call is a form-encoded POST of the key/value pairs, together
 * with the user's credentials, to server + script, and the reply is a JSON array of objects.
 * Inserts are answered with [{"id": new id}], updates with [{"affected": rows}].
 */
public class WebserviceConnector {
	private static final int TIMEOUT = 15000;

	private final String server;
	private String username = "";
	private String password = "";

	/**
	 * The port is part of the server's URL already.
	 */
	public WebserviceConnector(String server, String port) {
		this.server = server;
	}

	/**
	 * The password comes as the hex MD5 of the plain text and is sent with every request.
	 */
	public void setAuthentificationData(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/**
	 * The rows of the reply, an empty array for none, or null when the server cannot be reached
	 * or answers with something else than a JSON array.
	 */
	public JSONArray getResult(String script, Object[][] params) {
		try {
			Object reply = new JSONParser().parse(post(script, params));
			return reply instanceof JSONArray ? (JSONArray) reply : null;
		} catch (IOException e) {
			Log.e("WebserviceConnector", script + ": " + e.getMessage());
		} catch (ParseException e) {
			Log.e("WebserviceConnector", script + ": " + e.getMessage());
		}
		return null;
	}

	/**
	 * Returns the id of the new row, 0 on failure.
	 */
	public int insert(String script, Object[][] params) {
		return firstNumber(getResult(script, params), "id");
	}

	/**
	 * Returns the number of rows changed, 0 on failure.
	 */
	public int update(String script, Object[][] params) {
		return firstNumber(getResult(script, params), "affected");
	}

	private int firstNumber(JSONArray reply, String key) {
		if (reply == null || reply.isEmpty()) {
			return 0;
		}
		try {
			return Integer.valueOf(String.valueOf(((JSONObject) reply.get(0)).get(key)));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String post(String script, Object[][] params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Object[] param : params) {
			append(body, String.valueOf(param[0]), String.valueOf(param[1]));
		}
		append(body, "auth_username", username);
		append(body, "auth_password", password);
		byte[] data = body.toString().getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(server + script).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private static void append(StringBuilder body, String key, String value) throws IOException {
		if (body.length() > 0) {
			body.append('&');
		}
		body.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}
}

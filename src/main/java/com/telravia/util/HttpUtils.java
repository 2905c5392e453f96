package com.telravia.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpUtils {

	/**
	 * GETs url, or POSTs params (a form body such as "a=1&b=2") to it, and returns the reply as
	 * JSON, or null for an empty reply. Nothing listening throws ConnectException, and a 404
	 * FileNotFoundException.
	 */
	public static JSONObject execute(String url, String params, String type) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The connect and read timeouts are 30 s each.
		conn.setConnectTimeout(30 * 1000);
		conn.setReadTimeout(30 * 1000);
		try {
			// Any type other than "POST" is sent as a GET, and params is ignored. For a POST, a
			// null params throws NullPointerException.
			if ("POST".equalsIgnoreCase(type)) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(params.getBytes("UTF-8"));
				out.close();
			}
			// Error statuses throw here, with FileNotFoundException for a 404. The body is only
			// read on success.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int len;
			while ((len = in.read(buffer)) != -1) {
				reply.write(buffer, 0, len);
			}
			in.close();
			String body = reply.toString("UTF-8").trim();
			// A reply that is not one JSON object throws JSONException.
			return body.isEmpty() ? null : new JSONObject(body);
		} finally {
			// Runs on every path, including exceptions.
			conn.disconnect();
		}
	}
}

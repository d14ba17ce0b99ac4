package com.dorvofen.cms.internal;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls of the CMS client. A GET carries its JSON body in the URL's query already; the other
 * methods send the JSON body. A non-2xx answer or an IO failure throws IOException.
 */
public class ServerUtilities {

	public static String get(Context context, String url, String body) throws IOException {
		return request(url, "GET", null);
	}

	// The boolean is passed as false by every caller and changes nothing here.
	public static String post(Context context, String url, String body, boolean flag) throws IOException {
		return request(url, "POST", body);
	}

	public static String put(Context context, String url, String body, boolean flag) throws IOException {
		return request(url, "PUT", body);
	}

	public static String delete(Context context, String url, String body, boolean flag) throws IOException {
		return request(url, "DELETE", body);
	}

	private static String request(String url, String method, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			if (body != null && body.length() > 0) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}

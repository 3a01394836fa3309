/*
 * Fetches a device serial number from a remote authentication endpoint. getSerialNumber signs the
 * app key, timestamp, secret key and device id with SHA-1, then posts them with the user id
 * through HttpClient. It then reads "serialNumber" from the JSON reply.
 */
package com.lanvatia.cube.http;

import android.util.Log;

import com.lanvatia.AIConfig;
import com.lanvatia.cube.util.FileHelper;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFactory
{
	static final String TAG = "HttpFactory";

	/**
	 * Returns null when the response is null, when the URL is malformed, or when JSON parsing
	 * fails, including when the key is absent.
	 */
	public String getSerialNumber(String deviceId)
	{
		String serialNumberStr = null;
		final AIConfig config = AIConfig.getInstance();
		final String appKey = config.getAppKey();
		// The same millisecond timestamp goes into the parameter and the signature, so the server
		// can recompute sig only if the concatenation order matches.
		final String timestamp = String.valueOf(System.currentTimeMillis()).trim();
		final String secretKey = config.getSecretKey();
		final String sig = FileHelper.sha1(appKey + timestamp + secretKey + deviceId);
		final String userId = config.getUserId();
		final HttpRequest httpRequest = new HttpRequest();
		
		httpRequest.addParameter("appKey", appKey);
		httpRequest.addParameter("timestamp", timestamp);
		httpRequest.addParameter("deviceId", deviceId);
		httpRequest.addParameter("sig", sig);
		httpRequest.addParameter("userId", userId);
		try
		{
			final URL url = new URL("http://auth.cloud.example:8001/device");
			final HttpClient client = new HttpClient();
			
			client.setUrl(url);
			// Timeout is 5000 ms.
			client.setConnectionTimeout(5 * 1000);
			client.setHttpType(HttpType.HTTP);
			client.setHttpMethod(HttpMethod.POST);
			client.setHttpRequest(httpRequest);
			final String response = client.connect();
			Log.d(TAG, "response->" + response);
			if (response != null)
			{
				final JSONObject jsonObject = new JSONObject(response);
				serialNumberStr = (String)jsonObject.get("serialNumber");
			}		
		}
		catch (MalformedURLException e) {}
		catch (JSONException e) {}
		return serialNumberStr;
	}
}

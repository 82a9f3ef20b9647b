/*
 * Sends JSON POST and plain GET requests asynchronously through one shared OkHttpClient and hands
 * each raw response body to a RequestCallback2. The four-argument helpers all route through post,
 * which calls the five-argument postWithCommonParams. That method fills any absent standard
 * headers from AppConfig and passes them to postWithHeaders, which serialises the body, adds the
 * signed ck header and enqueues the call. Callbacks run on an OkHttp worker thread, not the UI
 * thread. Success receives the body for any HTTP status; only transport errors reach Fail.
 */
package com.belvezo.utils;

import android.util.Log;

import com.netease.nim.uikit.common.util.string.MD5;
import com.belvezo.AppConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient {

	/**
	 * The client is static and replaced by every constructor call, so all instances share the one
	 * created last.
	 */
	private static OkHttpClient okHttpClient;
	public static ApiClient instance;
	private static String TAG = "ApiClient";
	private String province;
	private String city;
	private String district;
	private String address;

	public ApiClient() {
		createClient();
	}

	//函数，返回一个功能类对象
	public static ApiClient getInstance() {
		// Creation is double-checked under the class lock; the public constructor still allows
		// extra instances.
		if (instance == null) {
			synchronized (ApiClient.class) {
				if (instance == null) {
					instance = new ApiClient();
				}
			}
		}
		return instance;
	}

	private void createClient() {
		okHttpClient = new OkHttpClient();
	}

	/**
	 * Passing a null header map here makes postWithCommonParams start from an empty HashMap.
	 */
	public void post(String url, Object object, boolean addHeader, RequestCallback2 callback) {
		postWithCommonParams(url, null, object, addHeader, callback);
	}

	public void postWithCommonParams(String url, Object object, boolean addHeader, RequestCallback2 callback) {
		post(url, object, addHeader, callback);
	}

	public void postWithHeaders(String url, Object object, boolean addHeader, RequestCallback2 callback) {
		post(url, object, addHeader, callback);
	}

	public void requestWithParams(String url, Object object, boolean addHeader, RequestCallback2 callback) {
		post(url, object, addHeader, callback);
	}

	/**
	 * This sends a POST with an empty body, not a GET.
	 */
	public void request(String url, boolean addHeader, RequestCallback2 callback) {
		post(url, null, addHeader, callback);
	}

	/**
	 * nheader is mutated in place: ck is added and entries with null keys or values are removed.
	 */
	public void postWithHeaders(String url, Map<String, String> nheader, Object object, RequestCallback2 callback) {
		String data = "";
		if (object == null) {
			data = "";
		} else {
			// A null object yields an empty body, and ck is then computed over the empty string.
			data = JsonUtils.toJson(object);
		}

		//加密
		try {
			// ck is the MD5 of the exact body bytes joined to the current time with a pipe, then
			// RSA-encrypted. If encryption throws, for example because RsaEncryptor.initPublicKey
			// has not run, the error is logged and the request goes out without ck.
			String content = MD5.getMD5(data.getBytes()) + "|" + System.currentTimeMillis();
			new RsaEncryptor();
			String cv = RsaEncryptor.encrypt(content);
			// Base64.DEFAULT wraps its output every 76 characters, and a newline is not allowed
			// inside a header value.
			nheader.put("ck", cv.replaceAll("\n", ""));
		} catch (Exception e) {
			Log.e(TAG, "post: 数据加密错误");
		}
		Log.e("Json串", data);

		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), data);
		String baseUrl = AppConfig.has("BASE_URL") ? AppConfig.get("BASE_URL").toString() : "http://app.example/";
		Request.Builder builder = null;
		if (nheader == null) {
			builder = new Request.Builder().url(baseUrl + url);
		} else {
			// Keys are collected first and removed after the loop, since removing while iterating
			// the entry set would throw ConcurrentModificationException. Headers.of rejects null
			// names or values.
			List<String> removeList = new ArrayList<>();
			for (Map.Entry<String, String> map : nheader.entrySet()) {
				if (map.getKey() == null || map.getValue() == null) {
					removeList.add(map.getKey());
				}
			}
			for (String key : removeList) {
				nheader.remove(key);
			}
			builder = new Request.Builder().url(baseUrl + url).headers(Headers.of(nheader));
		}
		Request request = builder.post(requestBody).build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("OkHttp请求错误回调", "" + e.getMessage());
				callback.Fail("" + e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Reads the whole body as a string; string() can be consumed only once per
				// response.
				String res = response.body().string();
				callback.Success(res);
			}
		});
	}

	public void postWithCommonParams(String url, Map<String, String> headers, Object object, boolean addHeader, RequestCallback2 callback) {
		// Caller-supplied headers win. Each default below is added only when its key is absent and
		// AppConfig holds it, and Authorization is added only when addHeader is true.
		headers = (headers == null) ? new HashMap<String, String>() : headers;
		if (addHeader && !headers.containsKey("Authorization")) {
			if (AppConfig.has("Authorization")) {
				headers.put("Authorization", AppConfig.get("Authorization").toString());
			}
		}
		if (!headers.containsKey("imei") && AppConfig.has("imei")) {
			headers.put("imei", AppConfig.get("imei").toString());
		}
		if (!headers.containsKey("appversion") && AppConfig.has("appversion")) {
			headers.put("appversion", AppConfig.get("appversion").toString());
		}
		if (!headers.containsKey("os") && AppConfig.has("os")) {
			headers.put("os", AppConfig.get("os").toString());
		}
		if (!headers.containsKey("osversion") && AppConfig.has("osversion")) {
			headers.put("osversion", AppConfig.get("osversion").toString());
		}
		if (!headers.containsKey("company") && AppConfig.has("company")) {
			headers.put("company", AppConfig.get("company").toString());
		}
		if (!headers.containsKey("device") && AppConfig.has("device")) {
			headers.put("device", AppConfig.get("device").toString());
		}
		if (!headers.containsKey("CHANNEL") && AppConfig.has("CHANNEL")) {
			headers.put("CHANNEL", AppConfig.get("CHANNEL").toString());
		}
		// The same CHANNEL config value is sent under both the upper-case and lower-case header
		// names.
		if (!headers.containsKey("channel") && AppConfig.has("CHANNEL")) {
			headers.put("channel", AppConfig.get("CHANNEL").toString());
		}
		if (!headers.containsKey("api-version") && AppConfig.has("api-version")) {
			headers.put("api-version", AppConfig.get("api-version").toString());
		}
		// Location values are URL-encoded as UTF-8 because OkHttp accepts only ASCII header
		// values, so a non-ASCII province name becomes a %-escaped string.
		if (!headers.containsKey("PROVINCE") && AppConfig.has("PROVINCE")) {
			String add_province = AppConfig.get("PROVINCE").toString();
			try {
				province = URLEncoder.encode(add_province, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			headers.put("PROVINCE", province);
		}
		if (!headers.containsKey("CITY") && AppConfig.has("CITY")) {
			String add_city = AppConfig.get("CITY").toString();
			try {
				city = URLEncoder.encode(add_city, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			headers.put("CITY", city);
		}
		if (!headers.containsKey("DISTRICT") && AppConfig.has("DISTRICT")) {
			String add_district = AppConfig.get("DISTRICT").toString();
			try {
				district = URLEncoder.encode(add_district, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			headers.put("DISTRICT", district);
		}
		if (!headers.containsKey("ADDR") && AppConfig.has("ADDR")) {
			String add = AppConfig.get("ADDR").toString();
			try {
				address = URLEncoder.encode(add, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			headers.put("ADDR", address);
		}
		if (!headers.containsKey("LNG") && AppConfig.has("LNG")) {
			headers.put("LNG", AppConfig.get("LNG").toString());
		}
		if (!headers.containsKey("LAT") && AppConfig.has("LAT")) {
			headers.put("LAT", AppConfig.get("LAT").toString());
		}
		postWithHeaders(url, headers, object, callback);
	}

	/**
	 * Sends a GET with Authorization when addHeader is true and appversion always, both read from
	 * AppConfig without a has check. ck is signed over an empty body because a GET carries none.
	 */
	public void get(String url, boolean addHeader, RequestCallback2 callback) {
		Map<String, String> headers = new HashMap<>();
		if (addHeader && !headers.containsKey("Authorization")) {
			headers.put("Authorization", AppConfig.get("Authorization").toString());
		}
		if (!headers.containsKey("appversion")) {
			headers.put("appversion", AppConfig.get("appversion").toString());
		}
		String data = "";
		//加密
		try {
			String cont = MD5.getMD5(data.getBytes()) + "|" + System.currentTimeMillis();
			Log.e(TAG, " content: " + cont);
			String ck = RsaEncryptor.encrypt(cont);
			headers.put("ck", ck.replaceAll("\n", ""));
			Log.e(TAG, " content: ck:" + headers.get("ck"));
		} catch (Exception e) {
			Log.e(TAG, "post: 数据加密错误");
		}

		String baseUrl = AppConfig.has("BASE_URL") ? AppConfig.get("BASE_URL").toString() : "http://app.example/";
		Request request = new Request
			.Builder()
			.url(baseUrl + url)
			.headers((headers == null || headers.size() == 0) ? null : Headers.of(headers))
			.build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("OkHttp请求错误回调", "" + e.getMessage());
				callback.Fail("" + e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String res = response.body().string();
				callback.Success(res);
			}
		});
	}
}

/*
 * Sends HTTP requests in three ways: a blocking JSON POST, a JSON POST run on a worker thread
 * whose Response is posted to the main looper, and a GET on a new thread that only logs its
 * outcome. Each opens a HttpURLConnection, reads the body line by line into a Response, and
 * disconnects in a finally block. The GET builds its query with LTTool.createURLParamString and
 * logs through LTTool.log.
 */
package com.lt.framework;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LTNetwork {
	public static class Response {
		public int code = 0;
		public String result = "";
		public String toString() {
			return "code:" + this.code + ", result:" + this.result;
		}
	}

	public interface Callback {
		public void invoke(Response response);
	}

	/**
	 * 同步POST JSON请求
	 * @param urlString URL
	 * @param jsonString JSON数据包
	 * @return 服务端返回
	 */
	public static Response postJsonSync(final String urlString, final String jsonString) throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection http = (HttpURLConnection) url.openConnection();
		try {
			http.setDoInput(true);
			http.setDoOutput(true);
			http.setUseCaches(false);
			http.setRequestProperty("Content-Type", "application/json");
			// The body is written and the stream closed before getResponseCode(); opening the
			// output stream already starts the connection, so connect() afterwards does nothing
			// more.
			DataOutputStream os = new DataOutputStream(http.getOutputStream());
			os.write(jsonString.getBytes("UTF-8"));
			os.flush();
			os.close();
			http.connect();
			Response ret = new Response();
			ret.code = http.getResponseCode();
			// Reads with the platform default charset, and readLine drops line breaks, so a body
			// "a\nb" becomes "ab". For a status of 400 or above getInputStream throws an
			// IOException, and no Response is returned.
			BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				ret.result += line;
			}
			return ret;
		} finally {
			http.disconnect();
		}
	}

	/**
	 * 异步POST JSON请求
	 * @param urlString URL
	 * @param jsonString JSON数据包
	 * @param callback 回复处理，回调在主线程执行
	 */
	public static void postJsonAsync(final String urlString, final String jsonString, final Callback callback) {
		// Each call creates its own single-thread executor for the request, while the Handler on
		// the main looper carries the callback back to the main thread.
		ExecutorService exec = Executors.newSingleThreadExecutor();
		final Handler handler = new Handler(Looper.getMainLooper());
		exec.execute(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(urlString);
					HttpURLConnection http = (HttpURLConnection) url.openConnection();
					try {
						http.setDoInput(true);
						http.setDoOutput(true);
						http.setUseCaches(false);
						http.setRequestProperty("Content-Type", "application/json");
						DataOutputStream os = new DataOutputStream(http.getOutputStream());
						os.write(jsonString.getBytes("UTF-8"));
						os.flush();
						os.close();
						http.connect();
						final Response ret = new Response();
						ret.code = http.getResponseCode();
						BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
						String line;
						while ((line = reader.readLine()) != null) {
							ret.result += line;
						}
						// The callback is posted only after the whole body is read. On any
						// exception, including an error status, it is never invoked and only the
						// stack trace is printed.
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.invoke(ret);
							}
						});
					} finally {
						http.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 发送GET请求
	 * @param urlString URL（紧跟Query String参数）
	 * @param params Query String参数
	 */
	public static void sendGetAsync(final String urlString, final Map<String, String> params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = urlString + LTTool.createURLParamString(params, false, false);
				url = url.replace(" ", "");
				try {
					URL uri = new URL(url);
					HttpURLConnection http = (HttpURLConnection) uri.openConnection();
					try {
						http.setDoInput(true);
						http.setUseCaches(false);
						http.connect();
						Response ret = new Response();
						ret.code = http.getResponseCode();
						BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
						String line;
						while ((line = reader.readLine()) != null) {
							ret.result += line;
						}
						// The reply is only logged; no caller receives it.
						LTTool.log("发送网络请求成功：" + url + ", 回复:" + ret);
					} finally {
						http.disconnect();
					}
				} catch (Exception e) {
					LTTool.log("发送网络请求错误：" + url + ", exception:" + e.getMessage());
				}
			}
		}).start();
	}
}

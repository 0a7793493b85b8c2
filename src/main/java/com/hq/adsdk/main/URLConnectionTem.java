/*
 * One shared instance, reached through getHttp, fetches BASE_URL plus the given path with a
 * blocking GET, copies the body into memory 1 KB at a time and decodes it as UTF-8. Any exception,
 * including an error status or a 5 s connect or read timeout, is logged under the tag hq and turns
 * into null.
 */
package com.hq.adsdk.main;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 开关服务器的请求：GET 到 BASE_URL 下的路径，返回应答内容，失败时返回 null；会阻塞，在子线程里调用
 */
public class URLConnectionTem {
	public static final String BASE_URL = "https://www.switch-server.example/";
	private static URLConnectionTem http = new URLConnectionTem();

	public static URLConnectionTem getHttp() {
		return http;
	}

	public String getRequset(String path) {
		try {
			HttpURLConnection urlConn = (HttpURLConnection) new URL(
					BASE_URL + path).openConnection();
			urlConn.setConnectTimeout(5000);
			urlConn.setReadTimeout(5000);
			InputStream in = urlConn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			in.close();
			urlConn.disconnect();
			return baos.toString("UTF-8");
		} catch (Exception e) {
			Log.e("hq", e.toString());
			return null;
		}
	}
}

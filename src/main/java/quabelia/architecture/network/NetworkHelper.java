/*
 * Lazily created singleton that opens URLs with HttpURLConnection using one shared NetworkParams.
 * Its request method applies to every later call until changed.
 */
package quabelia.architecture.network;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLException;

import quabelia.architecture.network.exception.SSLVerifyException;

public class NetworkHelper {

	private static NetworkHelper instance;
	private NetworkParams netParams = new NetworkParams();

	private NetworkHelper() {
	}

	/**
	 * 单例，context 可以为 null
	 */
	public static synchronized NetworkHelper getInstance(Context context) {
		// The context argument is never read.
		if (instance == null) {
			instance = new NetworkHelper();
		}
		return instance;
	}

	public NetworkParams getNetParams() {
		return netParams;
	}

	/**
	 * 按 netParams.connMethod 打开 url，返回响应内容；失败时抛出异常，不返回 null
	 * 
	 * @param flag 未使用（调用处都传 false）
	 */
	public InputStream getInputStream(String url, boolean flag) throws SSLVerifyException, IOException {
		try {
			// Only SSLException is wrapped. Other IOExceptions, including error responses that
			// getInputStream raises, propagate unchanged.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(netParams.connMethod);
			return conn.getInputStream();
		} catch (SSLException e) {
			throw new SSLVerifyException(e);
		}
	}
}

/*
 * Both callbacks carry an int TAG; success gets text, failure an int code.
 */
package quabelia.architecture.network;

/**
 * 网络请求回调
 */
public interface NetworkRequestListener {
	void onNetRequestSuccess(int TAG, String resultStr);

	void onNetRequestError(int TAG, int errorNo);
}

/*
 * Checked exception wrapping its cause; NetworkHelper throws it for SSLException.
 */
package quabelia.architecture.network.exception;

/**
 * HTTPS 证书验证失败
 */
public class SSLVerifyException extends Exception {
	private static final long serialVersionUID = 1L;

	public SSLVerifyException(Throwable cause) {
		super(cause);
	}
}

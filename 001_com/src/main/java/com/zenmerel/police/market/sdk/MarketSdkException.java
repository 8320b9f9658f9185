package com.zenmerel.police.market.sdk;

/**
 * Unchecked exception for SDK errors, so callers are not forced to declare or catch it.
 */
public class MarketSdkException extends RuntimeException {
	/**
	 * Serial version UID for serialization.
	 */
	private static final long serialVersionUID = -2912559384646531479L;

	/**
	 * Constructor.
	 *
	 * @param message message
	 */
	public MarketSdkException(String message) {
		super(message);

	}

	/**
	 * Constructor.
	 *
	 * @param message message
	 * @param cause   exception / throwable
	 */
	public MarketSdkException(String message, Throwable cause) {
		super(message, cause);

	}

	/**
	 * Constructor.
	 *
	 * @param cause exception or throwable.
	 */
	public MarketSdkException(Throwable cause) {
		super(cause);

	}
}

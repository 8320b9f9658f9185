/*
 * Unchecked exception for SDK failures, so callers need not declare it.
 */
package com.zenmerel.police.auth.sdk;

/**
 * @hide
 */
public class AuthSdkException extends RuntimeException {
    /**
     * A fixed id keeps the serialized form stable.
     */
    private static final long serialVersionUID = -2912559384646531479L;

    public AuthSdkException(String detailMessage) {
        super(detailMessage);
    }

    public AuthSdkException(Throwable throwable) {
        super(throwable);
    }

    public AuthSdkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}

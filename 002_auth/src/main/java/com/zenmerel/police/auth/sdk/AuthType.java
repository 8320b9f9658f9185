package com.zenmerel.police.auth.sdk;

/**
 * 验证方式。The numeric type code is what is sent across the process boundary, so existing
 * values must not change.
 */
public enum AuthType {
    DEFAULT(0),
    CERTIFICATE(1),
    GESTURE(2),
    FACE(3);
    /**
     * Codes are set explicitly rather than taken from ordinal(), so reordering the constants
     * leaves the codes unchanged.
     */
    final int typeCode;

    AuthType(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }
}

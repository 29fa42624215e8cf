/*
 * Maps numeric error codes to named constants. parse scans values() linearly, so parse(7) gives
 * ERROR_WRONG_PASSWORD, while parse(0) or any other unlisted code gives null, which callers must
 * check.
 */
package com.mirivex.generatedAPI.api;

public enum ErrorCodes {
    // decided by the app's transport
    ERROR_CONNECT_FAIL(-1),
    ERROR_BAD_RESPONSE(-2),
    // sent by the server
    ERROR_AUTH_FAIL(1),
    ERROR_DELETED(2),
    ERROR_NOT_PERMITTED_COMMENT(3),
    ERROR_MAINTENANCE_MODE_ERROR(4),
    ERROR_INVALID_PARAMETERS(5),
    ERROR_EMAIL_NOT_EXIST(6),
    ERROR_WRONG_PASSWORD(7);

    private final int code;

    ErrorCodes(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    // null for a code that is not listed
    public static ErrorCodes parse(int code) {
        for (ErrorCodes error : values()) {
            if (error.code == code) return error;
        }
        return null;
    }
}

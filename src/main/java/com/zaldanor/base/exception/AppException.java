/*
 * A checked exception, which callers must catch or declare; it holds a message and an integer code
 * that getCode returns.
 */
package com.zaldanor.base.exception;

/**
 * Base of the app's own exceptions; carries an error code, 0 when none is given.
 */
public class AppException extends Exception {

    private static final long serialVersionUID = -3514872063498243513L;

    private int code;

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

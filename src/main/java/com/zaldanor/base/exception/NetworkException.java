/*
 * Exception recording the API name, numeric code and message of a failed network call, with the
 * message and code also passed to AppException. The one-argument constructor leaves apiName and
 * errorMessage null and code 0. getCode returns this class's own field.
 */
package com.zaldanor.base.exception;

public class NetworkException extends AppException {

    private String apiName;
    private int code;
    private String errorMessage;

    private static final long serialVersionUID = 2432437645261489646L;

    public NetworkException(String apiName, int code, String errorMessage) {
        super(errorMessage, code);
        this.apiName = apiName;
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public NetworkException(String errorMessage) {
        super(errorMessage);
    }

    public String getApiName() {
        return apiName;
    }

    @Override
    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}

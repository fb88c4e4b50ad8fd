package com.alberex.lepai.exception;

/**
 * A failed request: the HTTP status code, or -1001 for a body whose "error" is not 0 and -1 for a
 * body without its payload, with the cause's message.
 */
public class BaseException extends Exception {

    private final int statusCode;

    public BaseException(int statusCode, Throwable throwable) {
        super(throwable);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getMessage() {
        return getCause() == null ? null : getCause().getMessage();
    }
}

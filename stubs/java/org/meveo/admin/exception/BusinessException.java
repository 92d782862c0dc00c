package org.meveo.admin.exception;

/** Stand-in for the host platform: a business failure, unchecked. */
public class BusinessException extends RuntimeException {

	public BusinessException(String message) {
		super(message);
	}

	public BusinessException(String message, Throwable cause) {
		super(message, cause);
	}
}

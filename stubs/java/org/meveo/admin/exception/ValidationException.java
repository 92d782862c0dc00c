package org.meveo.admin.exception;

/** Stand-in for the host platform: a validation failure, unchecked. */
public class ValidationException extends RuntimeException {

	public ValidationException(String message) {
		super(message);
	}
}

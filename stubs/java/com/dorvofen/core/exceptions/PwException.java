// Stand-in for the maker's core SDK checked exception, thrown by the CMS SDK.
package com.dorvofen.core.exceptions;

public class PwException extends Exception {

	public PwException(String message) {
		super(message);
	}

	public PwException(Throwable cause) {
		super(cause);
	}
}

// Stand-in for the BusinessObjects Enterprise SDK (see README.md): written from what UpdateClientActionsProp calls.
package com.crystaldecisions.sdk.exception;

public class SDKException extends Exception {
	public SDKException(String message, Throwable cause) {
		super(message, cause);
	}

	public static class ObjectNotFound extends SDKException {
		public ObjectNotFound(String id) {
			super("The object " + id + " cannot be found", null);
		}
	}
}

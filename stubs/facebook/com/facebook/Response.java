/*
 * Stand-in for the Facebook SDK's Response, for sign-in only: the answer to a stand-in Request,
 * naming the error when the request failed.
 */
package com.facebook;

public class Response {

	private final String graphPath;
	private final String error;

	Response(String graphPath, String error) {
		this.graphPath = graphPath;
		this.error = error;
	}

	@Override
	public String toString() {
		return "{Response: " + graphPath + ", error: " + (error != null ? error : "null") + "}";
	}
}

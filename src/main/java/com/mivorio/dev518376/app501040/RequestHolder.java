/*
 * Holds one Glide Request; getRequest gives null until setRequest is first called.
 */
package com.mivorio.dev518376.app501040;

import com.bumptech.glide.request.Request;

/**
 * Holds the Glide request of a target that keeps none itself.
 */
public class RequestHolder {
	private Request request;

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}
}

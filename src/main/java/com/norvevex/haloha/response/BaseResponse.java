/*
 * NLSResponse with a second generic payload, V, which Gson fills from the JSON key "additional"
 * because of the SerializedName annotation.
 */
package com.norvevex.haloha.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T, V> extends NLSResponse<T> {

	private static final long serialVersionUID = 5883142587625541682L;

	@SerializedName("additional")
	private V additional;

	public V getAdditional() {
		return additional;
	}

	public void setAdditional(V additional) {
		this.additional = additional;
	}
	
	
}

// Stands in for the VK SDK's VKError: why a VK call failed.
package com.vk.sdk.api;

public class VKError {
	public final String errorMessage;

	public VKError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}

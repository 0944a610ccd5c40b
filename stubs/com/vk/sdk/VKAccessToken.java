// Stands in for the VK SDK's VKAccessToken: the token and e-mail a VK login hands out.
package com.vk.sdk;

public class VKAccessToken {
	public String accessToken;
	public String email;
}

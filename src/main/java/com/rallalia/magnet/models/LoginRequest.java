/*
 * Holds a username and passpin for a login request, extending HeaderObject; both values are set at
 * construction and can be replaced through setters.
 */
package com.rallalia.magnet.models;

import com.priraro.apis.response.HeaderObject;

public class LoginRequest extends HeaderObject {

	private String username;
	private String passpin;

	public LoginRequest(String username, String passpin) {
		this.username = username;
		this.passpin = passpin;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPasspin() {
		return passpin;
	}

	public void setPasspin(String passpin) {
		this.passpin = passpin;
	}

}

/*
 * Holds a device-code authorization response that Gson reads from snake_case JSON keys. The string
 * getters turn missing values into empty strings. getAuthorizationUrl combines the verification
 * URL and the user code into one link by appending a userCode query parameter.
 */
package com.belvofen.webtv.client.api.entities.auth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class AuthorizationCode implements Serializable {
	@SerializedName("device_code")
	private String deviceCode;

	@SerializedName("user_code")
	private String userCode;

	@SerializedName("verification_url")
	private String verificationUrl;

	/**
	 * Stored as a float, unlike the int interval, so a fractional JSON value is accepted.
	 */
	@SerializedName("expires_in")
	private float expiresIn;

	@SerializedName("interval")
	private int interval;

	public AuthorizationCode() {
	}

	@NotNull
	public String getDeviceCode() {
		return (deviceCode != null) ? deviceCode : "";
	}

	public void setDeviceCode(@NotNull String deviceCode) {
		this.deviceCode = deviceCode;
	}

	@NotNull
	public String getUserCode() {
		return (userCode != null) ? userCode : "";
	}

	public void setUserCode(@NotNull String userCode) {
		this.userCode = userCode;
	}

	@NotNull
	public String getVerificationUrl() {
		return (verificationUrl != null) ? verificationUrl : "";
	}

	public void setVerificationUrl(@NotNull String verificationUrl) {
		this.verificationUrl = verificationUrl;
	}

	public float getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(float expiresIn) {
		this.expiresIn = expiresIn;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	@NotNull
	public String getAuthorizationUrl() {
		// Example: verification URL "/verify" and user code "AB12" give "/verify?userCode=AB12".
		// The user code is inserted without URL encoding. When both are unset, the result is
		// "?userCode=".
		return String.format("%s?userCode=%s", getVerificationUrl(), getUserCode());
	}
}

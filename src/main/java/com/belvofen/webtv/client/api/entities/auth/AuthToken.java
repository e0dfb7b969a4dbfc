/*
 * Holds a token response that Gson fills from snake_case JSON keys, such as access_token and
 * refresh_token, through the @SerializedName mappings. Each string getter returns an empty string
 * instead of null, so a caller reading a response with a missing key gets "" rather than a
 * NullPointerException.
 */
package com.belvofen.webtv.client.api.entities.auth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class AuthToken implements Serializable {
	/**
	 * An int field, so it stays 0 when the JSON has no expires_in key.
	 */
	@SerializedName("expires_in")
	private int expiresIn;

	@SerializedName("access_token")
	private String accessToken;

	@SerializedName("token_type")
	private String tokenType;

	@SerializedName("refresh_token")
	private String refreshToken;

	@SerializedName("id_token")
	private String idToken;

	public AuthToken() {
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}

	@NotNull
	public String getAccessToken() {
		// A null stored by the setter is still read back here as "".
		return (accessToken != null) ? accessToken : "";
	}

	public void setAccessToken(@NotNull String accessToken) {
		this.accessToken = accessToken;
	}

	@NotNull
	public String getTokenType() {
		return (tokenType != null) ? tokenType : "";
	}

	public void setTokenType(@NotNull String tokenType) {
		this.tokenType = tokenType;
	}

	@NotNull
	public String getRefreshToken() {
		return (refreshToken != null) ? refreshToken : "";
	}

	public void setRefreshToken(@NotNull String refreshToken) {
		this.refreshToken = refreshToken;
	}

	@NotNull
	public String getIdToken() {
		return (idToken != null) ? idToken : "";
	}

	public void setIdToken(@NotNull String idToken) {
		this.idToken = idToken;
	}
}

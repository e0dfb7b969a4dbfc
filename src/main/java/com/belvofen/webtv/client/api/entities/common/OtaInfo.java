/*
 * Bean for the update offer that PrivateApi.getOtaInfo returns. Its text getters turn a null field
 * into an empty string, and versionCode is 0 when absent.
 */
package com.belvofen.webtv.client.api.entities.common;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Update offer: the version code, the signing-certificate MD5, the APK's MD5 and its file name or
 * URL. Getters substitute an empty string for unset text.
 */
@SuppressWarnings("unused")
public class OtaInfo implements Serializable {
	/**
	 * Zero when the answer carries no version code, since an int field defaults to 0.
	 */
	private int versionCode;
	private String signature;
	private String hash;
	private String file;

	public OtaInfo() {
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	@NotNull
	public String getSignature() {
		return (signature != null) ? signature : "";
	}

	public void setSignature(@NotNull String signature) {
		this.signature = signature;
	}

	@NotNull
	public String getHash() {
		return (hash != null) ? hash : "";
	}

	public void setHash(@NotNull String hash) {
		this.hash = hash;
	}

	@NotNull
	public String getFile() {
		return (file != null) ? file : "";
	}

	public void setFile(@NotNull String file) {
		this.file = file;
	}

	@Override
	public String toString() {
		// Prints the raw fields, so an unset one shows as null here even though its getter returns
		// an empty string.
		return "OtaInfo{" +
				"versionCode=" + versionCode +
				", signature='" + signature + '\'' +
				", hash='" + hash + '\'' +
				", file='" + file + '\'' +
				'}';
	}
}

/*
 * Wraps a version string and returns "" instead of null when it is unset.
 */
package com.belvofen.webtv.client.api.entities.common;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class Version implements Serializable {
	private String version;

	public Version() {
	}

	@NotNull
	public String getVersion() {
		return (version != null) ? version : "";
	}

	public void setVersion(@NotNull String version) {
		this.version = version;
	}
}

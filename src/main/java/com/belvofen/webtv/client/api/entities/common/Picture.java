/*
 * Bean holding one image path. getPath returns an empty string instead of null, so callers can
 * prefix it without a null check.
 */
package com.belvofen.webtv.client.api.entities.common;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * The path arrives relative to the content URL; the repositories prefix it in place.
 */
@SuppressWarnings("unused")
public class Picture implements Serializable {
	private String path;

	public Picture() {
	}

	@NotNull
	public String getPath() {
		return (path != null) ? path : "";
	}

	public void setPath(@NotNull String path) {
		this.path = path;
	}
}

/*
 * Wraps a single IP string and returns "" when none is set.
 */
package com.belvofen.webtv.client.api.entities.common;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class Ip implements Serializable {
	private String ip;

	public Ip() {
	}

	@NotNull
	public String getIp() {
		return (ip != null) ? ip : "";
	}

	public void setIp(@NotNull String ip) {
		this.ip = ip;
	}
}

/*
 * Holds an id/value pair read from JSON, with "_id" as the id key. Equality and hashing use only
 * the id, so two options with the same id but different values are equal.
 */
package com.belvofen.webtv.client.api.entities.common;

import com.belvofen.webtv.client.api.entities.utils.Objects;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
@Named(name = "Option", showInActivity = false)
public class Option implements Identifiable<String> {
	@SerializedName("_id")
	private String id;

	@SerializedName("value")
	private String value;

	public Option() {
	}

	@NotNull
	@Override
	public String getId() {
		return (id != null) ? id : "";
	}

	@Override
	public void setId(@NotNull String id) {
		this.id = id;
	}

	@NotNull
	public String getValue() {
		return (value != null) ? value : "";
	}

	public void setValue(@NotNull String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if ((other == null) || (getClass() != other.getClass())) return false;

		final Option option = (Option) other;

		// Uses the raw id field rather than getId, so an unset id is passed on as null.
		return Objects.equals(id, option.id);
	}

	@Override
	public int hashCode() {
		// Hashes only the id, the same field equals compares.
		return Objects.hashCode(id);
	}

	@NotNull
	@Override
	public String toString() {
		return "Option{" +
				"id=" + id +
				", value='" + value + '\'' +
				'}';
	}
}

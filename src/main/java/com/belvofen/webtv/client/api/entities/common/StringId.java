/*
 * Wraps a nullable string id and compares instances by that id.
 */
package com.belvofen.webtv.client.api.entities.common;

import com.belvofen.webtv.client.api.entities.utils.Objects;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * A reference by string id, arriving as {"id": "..."}.
 */
@SuppressWarnings("unused")
public class StringId implements Serializable {
	private String id;

	public StringId(String id) {
		this.id = id;
	}

	@Nullable
	public String getId() {
		return id;
	}

	public void setId(@Nullable String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		// Returns the raw id, so the result can be null.
		return id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The exact-class check means a subclass instance is never equal to a StringId, which
		// keeps equals symmetric. Two null ids count as equal.
		if (o == null || getClass() != o.getClass()) return false;
		return Objects.equals(id, ((StringId) o).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}
}

package com.belvofen.webtv.client.api.entities.common;

public class IdentifiableHashCode {
	// Identity hash for objects without an id, so a hashCode() that delegates here does not recurse
	public static int hashCode(Identifiable<? extends Object> self) {
		// A null argument hashes to zero, and equal ids give equal hashes.
		return (self != null) ? ((self.getId() != null) ? self.getId().hashCode() : System.identityHashCode(self)) : 0;
	}
}

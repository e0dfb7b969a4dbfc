/*
 * Static helpers that compare and hash values which may be null.
 */
package com.belvofen.webtv.client.api.entities.utils;

/**
 * Null-safe equals and hashCode, as java.util.Objects (API 19) has them.
 */
public final class Objects {

    private Objects() {
    }

    public static boolean equals(Object a, Object b) {
        // a == b also covers two nulls; otherwise a's own equals decides.
        return (a == b) || (a != null && a.equals(b));
    }

    public static int hashCode(Object o) {
        // A null value hashes to 0.
        return (o != null) ? o.hashCode() : 0;
    }
}

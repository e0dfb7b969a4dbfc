/*
 * Gives subclasses equality and hashing based on getId by delegating to IdentifiableEquals and
 * IdentifiableHashCode.
 */
package com.belvofen.webtv.client.api.entities.common;

public abstract class BaseIdentifiable<T> implements Identifiable<T> {
    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        return IdentifiableEquals.equals(this, obj);
    }

    @Override
    public int hashCode() {
        return IdentifiableHashCode.hashCode(this);
    }
}

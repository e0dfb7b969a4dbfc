/*
 * Id contract generic in the id type. MediaClip implements it with String ids.
 */
package com.belvofen.webtv.client.api.entities.common;

import java.io.Serializable;

/**
 * An entity with an id. Serializable, so entities can travel as Intent extras.
 */
public interface Identifiable<T> extends Serializable {
    T getId();

    void setId(T id);
}

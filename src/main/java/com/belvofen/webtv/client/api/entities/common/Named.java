/*
 * Type-level annotation with a display name and a visibility flag, both required.
 */
package com.belvofen.webtv.client.api.entities.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Display name of an entity type.
 */
@Target(ElementType.TYPE)
public @interface Named {
    String name();

    boolean showInActivity();
}

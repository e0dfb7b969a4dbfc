/*
 * Treats two Identifiable objects as equal when they are the same instance, or have the same
 * runtime class and equal non-null ids.
 */
package com.belvofen.webtv.client.api.entities.common;

public class IdentifiableEquals {
    public static boolean equals(Identifiable<? extends Object> self, Object other) {
        boolean result = true;
        if (self != other) {
            if (other == null || self.getClass() != other.getClass()) {
                result = false;
            } else {
                final Identifiable<?> that = (Identifiable<?>) other;
                // A null id matches nothing but the same instance, not even another object with a
                // null id.
                if (self.getId() == null || !self.getId().equals(that.getId())) {
                    result = false;
                }
            }
        }
        return result;
    }
}

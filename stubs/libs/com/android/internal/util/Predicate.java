// Stand-in for com.android.internal.util.Predicate, a platform class that Fresco 1.8.1 uses and
// that Android removed after API 27 (android-all 15 does not hold it).
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}

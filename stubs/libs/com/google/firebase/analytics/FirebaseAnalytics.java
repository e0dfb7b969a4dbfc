// Stand-in for Firebase Analytics (not served by any registry): reporting is not rebuilt; every event logged is kept in events (name, copy of its parameters), oldest first.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    public static final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<>());
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Names and parameters go unchecked, unlike the library, which rejects invalid event
        // names.
        events.add(Pair.create(name, params == null ? null : new Bundle(params)));
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    public static class Event {
        public static final String VIEW_ITEM = "view_item";
        public static final String LOGIN = "login";
        public static final String ADD_TO_WISHLIST = "add_to_wishlist";
    }
}

// Stand-in for Crashlytics' Answers (not served by any registry): reporting is not rebuilt; every event logged is kept in events, oldest first.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Answers {
    public static final List<AnswersEvent<?>> events = Collections.synchronizedList(new ArrayList<>());
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logContentView(ContentViewEvent event) {
        events.add(event);
    }

    public void logLogin(LoginEvent event) {
        events.add(event);
    }

    public void logRating(RatingEvent event) {
        events.add(event);
    }
}

/*
 * Stand-in for the Answers analytics service, which is not served here: it keeps every event it
 * is given, in order, and writes each to the log instead of sending it.
 */
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    private final List<String> events = new ArrayList<>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        record(event.toString());
    }

    public void logCustom(CustomEvent event) {
        record(event.toString());
    }

    /**
     * The events logged so far, oldest first, as texts such as "ContentView Menu" or "Model View Details {Model=Tucson}".
     */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    private synchronized void record(String event) {
        events.add(event);
        Log.i("Answers", event);
    }
}

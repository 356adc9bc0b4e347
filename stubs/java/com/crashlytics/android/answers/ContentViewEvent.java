/*
 * Stand-in for the Answers analytics service (see Answers): a screen shown to the user.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent {

    private String contentName;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    @Override
    public String toString() {
        return "ContentView " + contentName;
    }
}

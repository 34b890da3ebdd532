// Stand-in for the Answers analytics custom event (not served).
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    public CustomEvent(String name) {
        super(name);
    }
}

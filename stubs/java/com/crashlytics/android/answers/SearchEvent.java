// Stand-in for the Answers analytics search event (not served).
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent<SearchEvent> {

    public SearchEvent() {
        super("Search");
    }

    public SearchEvent putQuery(String query) {
        return put("query", query);
    }
}

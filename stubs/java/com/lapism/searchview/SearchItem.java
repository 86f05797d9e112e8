// Stands in for lapism SearchView's SearchItem: a small replacement written from the app's callers.
package com.lapism.searchview;

/**
 * One suggestion or history entry.
 */
public class SearchItem {

    private final CharSequence mText;

    public SearchItem(CharSequence text) {
        mText = text;
    }

    public CharSequence getText() {
        return mText;
    }
}

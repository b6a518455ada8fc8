/*
 * Wraps one search string unchanged and exposes it through a single getter.
 */
package hu.obratix.android.hirkereso.model;

public class SavedSearch {
    private String searchString;

    public SavedSearch(String searchString) {
        this.searchString = searchString;
    }

    public String getSearchString() {
        return searchString;
    }
}

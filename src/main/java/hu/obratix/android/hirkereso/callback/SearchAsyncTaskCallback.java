package hu.obratix.android.hirkereso.callback;

/**
 * Callback interface for the asynctask which download the search results
 */
public interface SearchAsyncTaskCallback {
    /**
     * Receives the task's whole result as one string.
     */
    void onSuccess(String result);
}

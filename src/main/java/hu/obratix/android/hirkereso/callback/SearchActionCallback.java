/*
 * Declares four hooks: delete, select all, and the start and end of an action mode.
 */
package hu.obratix.android.hirkereso.callback;

public interface SearchActionCallback {
    void onDelete();
    void onSelectAll();
    void onCreateActionMode();
    void onDestroyActionMode();
}

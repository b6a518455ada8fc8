/*
 * Drives a contextual action bar with two actions, select all and delete, and forwards its
 * lifecycle and clicks to a SearchActionCallback. Android calls onCreateActionMode when the mode
 * starts and onDestroyActionMode when it ends, and the active flag mirrors the span between them
 * for isActive.
 */
package hu.obratix.android.hirkereso.util;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import hu.obratix.android.hirkereso.R;
import hu.obratix.android.hirkereso.callback.SearchActionCallback;

public class ActionModes implements ActionMode.Callback {

    private SearchActionCallback callback;
    private final int ACTION_DELETE = 1;
    private final int ACTION_SELECT_ALL = 2;
    private Boolean active = false;

    public ActionModes(SearchActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        active = true;

        menu.add(Menu.NONE, ACTION_SELECT_ALL, 1, R.string.select_action_title_select_all)
                .setIcon(R.drawable.ic_action_select_all)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(Menu.NONE, ACTION_DELETE, 2, R.string.select_action_title_delete)
                .setIcon(R.drawable.ic_action_remove)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        callback.onCreateActionMode();

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        // Select all leaves the mode open. Delete calls onDelete and then finishes the mode, which
        // makes Android call onDestroyActionMode, so active is cleared and the callback is told.
        switch (menuItem.getItemId()) {
            case ACTION_SELECT_ALL:
                callback.onSelectAll();
                break;
            case ACTION_DELETE:
                callback.onDelete();
                mode.finish();
                break;
        }

        // Returns false for both handled actions and unknown ids alike.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        active = false;
        callback.onDestroyActionMode();
    }

    public Boolean isActive() {
        return active;
    }
}

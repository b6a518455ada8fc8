/*
 * Checks the selection logic of SelectableBaseAdapter through SavedSearchListAdapter, whose items
 * are Selectable wrappers around SavedSearch models built from plain strings. Tests select items
 * by index through getItem, then read back the order of what is left and the selection state.
 */
package hu.obratix.android.hirkereso.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hu.obratix.android.hirkereso.AppTestBase;
import hu.obratix.android.hirkereso.model.SavedSearch;
import hu.obratix.android.hirkereso.model.Selectable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SelectableBaseAdapterTest extends AppTestBase {

    /**
     * Builds an adapter over one Selectable per string, in the given order, with a lambda that
     * does nothing as its second argument.
     */
    private static SavedSearchListAdapter adapter(String... searches) {
        List<Selectable> models = new ArrayList<>();
        for (String search : searches) {
            models.add(new Selectable(new SavedSearch(search)));
        }
        return new SavedSearchListAdapter(models, () -> { });
    }

    /**
     * Unwraps the SavedSearch held at a position, so assertions compare plain strings.
     */
    private static String search(SelectableBaseAdapter adapter, int position) {
        return ((SavedSearch) adapter.getItem(position).getModel()).getSearchString();
    }

    @Test
    public void deleteSelectedRemovesEverySelectedItemAndKeepsTheOrder() {
        SavedSearchListAdapter adapter = adapter("a", "b", "c", "d", "e");
        adapter.getItem(0).setSelected(true);
        adapter.getItem(2).setSelected(true);
        adapter.getItem(3).setSelected(true);
        // Removing positions 0, 2 and 3 from a to e must leave b then e, so both the count and the
        // relative order of the survivors are checked.
        adapter.deleteSelected();
        assertEquals(2, adapter.getCount());
        assertEquals("b", search(adapter, 0));
        assertEquals("e", search(adapter, 1));
    }

    @Test
    public void setSelectedForAllSelectsAndClearsEveryItem() {
        SavedSearchListAdapter adapter = adapter("a", "b", "c");
        assertFalse(adapter.isAnySelected());
        adapter.getItem(1).setSelected(true);
        // Item 1 is already selected here, yet selecting all must leave every item selected, with
        // none toggled off.
        adapter.setSelectedForAll(true);
        for (Selectable item : adapter.getModels()) {
            assertTrue(item.isSelected());
        }
        adapter.setSelectedForAll(false);
        assertFalse(adapter.isAnySelected());
    }
}

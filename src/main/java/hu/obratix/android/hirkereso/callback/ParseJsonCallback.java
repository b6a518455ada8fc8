package hu.obratix.android.hirkereso.callback;

import hu.obratix.android.hirkereso.adapter.MyAnimatedExpandableListAdapter.GroupItem;

import java.util.List;

/**
 * Implemented in ArticleTabFragment to hand parsed groups to the list.
 */
public interface ParseJsonCallback {
    /**
     * Called with the group items once the json has been parsed.
     *
     * @param items the parsed group items
     */
    void onReady(List<GroupItem> items);
}

/*
 * Parses a feed JSON string on a background thread and passes the resulting groups to a
 * ParseJsonCallback on the UI thread.
 */
package hu.obratix.android.hirkereso.util.task;

import hu.obratix.android.hirkereso.adapter.MyAnimatedExpandableListAdapter.GroupItem;
import hu.obratix.android.hirkereso.callback.ParseJsonCallback;
import hu.obratix.android.hirkereso.util.FeedParser;
import hu.obratix.android.hirkereso.util.task.base.BaseAsyncTask;

import java.util.List;

public class ParseJsonAsyncTask extends BaseAsyncTask<String, Void, List<GroupItem>> {
    private ParseJsonCallback parseJsonCallback;
    private Boolean useAdvert;

    public ParseJsonAsyncTask(ParseJsonCallback handler, Boolean useAdvert) {
        this.parseJsonCallback = handler;
        this.useAdvert = useAdvert;
    }

    @Override
    protected List<GroupItem> doInBackground(String... params) {
        // Only params[0] is read. With useAdvert true, the parse also makes the advert HTTP calls,
        // which stay on this background thread.
        return FeedParser.parse(params[0], useAdvert);
    }

    @Override
    protected void onPostExecute(List<GroupItem> groups) {
        super.onPostExecute(groups);
        parseJsonCallback.onReady(groups);
    }
}

/*
 * Lists search results as read-only rows showing title, source and publication text. Articles
 * accumulate through addItem and are dropped by clear. Neither method notifies the view, so
 * callers call notifyDataSetChanged afterwards to show the change.
 */
package hu.obratix.android.hirkereso.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.obratix.android.hirkereso.R;
import hu.obratix.android.hirkereso.model.Article;

import java.util.ArrayList;
import java.util.List;

public class SearchResultListAdapter extends BaseAdapter {

    /**
     * The adapter owns this list; its contents change, but the reference never does.
     */
    private final List<Article> articles = new ArrayList<>();

    public void addItem(final Article article) {
        articles.add(article);
    }

    @Override public int getCount() {
        return articles.size();
    }

    @Override public Article getItem(final int position) {
        return articles.get(position);
    }

    @Override public long getItemId(final int position) {
        // The id is the row position.
        return position;
    }

    public void clear() {
        articles.clear();
    }

    @Override
    public View getView(int position, View inView, ViewGroup parent) {

        Article article = articles.get(position);


        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call.
        View v = inflater.inflate(R.layout.list_item_article_search,null);


        TextView textTitle = v.findViewById(R.id.textTitle);
        TextView textSource = v.findViewById(R.id.textSource);
        TextView textPublicated = v.findViewById(R.id.textPublicated);

        textTitle.setText(article.getTitle());
        textSource.setText(article.getSource());
        // These rows show getPublicated, whereas the favourite rows show getSinceWhen.
        textPublicated.setText(article.getPublicated());

        return v;
    }

}

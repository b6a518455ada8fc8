/*
 * Renders each favourite article from the shared Selectable list as a row with title, source and
 * relative time, plus a checkbox. A click on the checkbox writes the new state into that row's
 * Selectable and then notifies the select callback. Counting, bulk selection and deleting the
 * selected rows are inherited from SelectableBaseAdapter; this class only builds rows.
 */
package hu.obratix.android.hirkereso.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import hu.obratix.android.hirkereso.R;
import hu.obratix.android.hirkereso.callback.SelectCallback;
import hu.obratix.android.hirkereso.model.Article;
import hu.obratix.android.hirkereso.model.Selectable;

import java.util.List;

public class FavoriteArticleListAdapter extends SelectableBaseAdapter {

    public FavoriteArticleListAdapter(List<Selectable> models, SelectCallback selectCallbackHandler) {
        super(models, selectCallbackHandler);
    }

    @Override
    public View getView(final int pos, View inView, ViewGroup parent) {


        Selectable selectable = models.get(pos);
        // Every Selectable in the list must wrap an Article, or this cast throws
        // ClassCastException.
        Article article = (Article) selectable.getModel();


        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call and inView is never reused.
        View v = inflater.inflate(R.layout.list_item_article_favorite,null);

        TextView textTitle = v.findViewById(R.id.textTitle);
        TextView textSource = v.findViewById(R.id.textSource);
        TextView textPublicated = v.findViewById(R.id.textPublicated);

        textTitle.setText(article.getTitle());
        textSource.setText(article.getSource());
        textPublicated.setText(article.getSinceWhen());


        CheckBox cb = v.findViewById(R.id.selectChk);
        // Selection state follows clicks on the checkbox
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                // pos is captured final, so the listener always updates the Selectable at this
                // row's position before the handler given at construction is told.
                getItem(pos).setSelected(cb.isChecked());
                selectCallbackHandler.onSelect();
            }

        });

        // The Selectable is given the checkbox of the row just built.
        selectable.setCheckBox(cb);

        return v;
    }


}

/*
 * Lists the favorite articles saved in Preferences and lets the user open one or select several
 * for deletion. onResume rebuilds the adapter from Preferences each time, wrapping each article in
 * a Selectable. The first selection starts an action mode driven by ActionModes, which turns off
 * row clicks; clearing every selection finishes it. Deleting writes the adapter's remaining
 * articles back as the complete favorites list.
 */
package hu.obratix.android.hirkereso.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import hu.obratix.android.hirkereso.R;
import hu.obratix.android.hirkereso.adapter.FavoriteArticleListAdapter;
import hu.obratix.android.hirkereso.callback.SearchActionCallback;
import hu.obratix.android.hirkereso.callback.SelectCallback;
import hu.obratix.android.hirkereso.core.MyApplication;
import hu.obratix.android.hirkereso.model.Article;
import hu.obratix.android.hirkereso.model.Selectable;
import hu.obratix.android.hirkereso.ui.base.BaseActivity;
import hu.obratix.android.hirkereso.util.ActionModes;
import hu.obratix.android.hirkereso.util.CommonUtils;
import hu.obratix.android.hirkereso.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoriteArticlesActivity extends BaseActivity {

	private ListView listView;
	private FavoriteArticleListAdapter favoriteArticleListAdapter;
	private ActionModes actionModes;
	private ActionMode mMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.favorite_articles);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.favorites);
		actionBar.setDisplayHomeAsUpEnabled(true);

		listView = findViewById(android.R.id.list);
		TextView emptyView = findViewById(android.R.id.empty);
		listView.setEmptyView(emptyView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				LogHelper.logClickAction("Favorite list item selected in show mode");
				// Without a connection the article page could not load, so a dialog is shown
				// instead, skipped if the activity is already finishing.
				if (!CommonUtils.hasInternetConnection(FavoriteArticlesActivity.this)) {
					if (!isFinishing()) {
						CommonUtils.getAlertDialog(MyApplication.DIALOG_NO_INTERNET, FavoriteArticlesActivity.this)
								.show();
					}
				} else {
					LogHelper.logClickAction("Favorite list item selected in edit mode");
					// The row's Selectable holds the Article, which is passed on as a Parcelable
					// extra.
					Article article = (Article) favoriteArticleListAdapter.getItem(position).getModel();
					Intent intent = new Intent(FavoriteArticlesActivity.this, ArticleViewActivity.class);
					intent.putExtra(ArticleViewActivity.SELECTED_ARTICLE, article);
					startActivity(intent);
				}
			}
		});

		actionModes = new ActionModes(new SearchActionCallback() {
			@Override
			public void onCreateActionMode() {
				// Row clicks are turned off while the action mode is open and turned back on in
				// onDestroyActionMode.
				favoriteArticleListAdapter.setListItemClick(false);
				LogHelper.log("Edit action mode: create");
			}

			@Override
			public void onDelete() {
				favoriteArticleListAdapter.deleteSelected();
				// After deleteSelected the adapter holds only the kept rows, and their models
				// replace the stored favorites wholesale.
				List<Article> favoriteArticles = new ArrayList<Article>();
				for (Selectable sel : favoriteArticleListAdapter.getModels()) {
					favoriteArticles.add((Article) sel.getModel());
				}
				MyApplication.getInstance().getPreferences().setFavoriteArticles(favoriteArticles);
				LogHelper.log("Edit action mode: delete articles");
			}

			@Override
			public void onSelectAll() {
				favoriteArticleListAdapter.setSelectedForAll(true);
				LogHelper.log("Edit action mode: select all");
			}

			@Override
			public void onDestroyActionMode() {
				LogHelper.log("Edit action mode: destroy");
				// Clearing every selection on exit leaves no row checked once the action mode
				// closes.
				favoriteArticleListAdapter.setSelectedForAll(false);
				favoriteArticleListAdapter.setListItemClick(true);
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();

		List<Selectable> selectables = new ArrayList<Selectable>();
		// Rebuilding here picks up changes made elsewhere, such as a favorite removed in
		// ArticleViewActivity, each time the list returns to the foreground.
		for (Article article : MyApplication.getInstance().getPreferences().getFavoriteArticles()) {
			selectables.add(new Selectable(article));
		}
		favoriteArticleListAdapter = new FavoriteArticleListAdapter(selectables, new SelectCallback() {
			@Override
			public void onSelect() {
				// Starts the action mode on the first selection and finishes it when the last one
				// is cleared; other cases leave it as it is.
				if (favoriteArticleListAdapter.isAnySelected() && !actionModes.isActive()) {
					mMode = startActionMode(actionModes);
					favoriteArticleListAdapter.setListItemClick(false);
				} else if (!favoriteArticleListAdapter.isAnySelected() && actionModes.isActive()) {
					mMode.finish();
				}
			}
		});
		listView.setAdapter(favoriteArticleListAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			LogHelper.logClickAction("Home menu");
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

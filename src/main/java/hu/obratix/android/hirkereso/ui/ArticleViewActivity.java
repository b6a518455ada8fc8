/*
 * Shows one article's web page in a WebView and lets the user share it or mark it as a favorite.
 * The article arrives as a Parcelable extra under SELECTED_ARTICLE. onCreate reads it along with
 * its stored favorite state, then initUi builds the WebView once and attaches it to the layout's
 * placeholder. On a configuration change the same WebView is detached, the layout is inflated
 * again and the view is reattached, so the loaded page survives. The favorite menu item toggles an
 * in-memory flag and rewrites the whole favorites list kept in Preferences.
 */
package hu.obratix.android.hirkereso.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import hu.obratix.android.hirkereso.R;
import hu.obratix.android.hirkereso.core.MyApplication;
import hu.obratix.android.hirkereso.core.Preferences;
import hu.obratix.android.hirkereso.model.Article;
import hu.obratix.android.hirkereso.ui.base.BaseActivity;
import hu.obratix.android.hirkereso.util.ArticleViewWebViewClient;
import hu.obratix.android.hirkereso.util.LogHelper;

import java.util.List;

public class ArticleViewActivity extends BaseActivity {
	public static final String SELECTED_ARTICLE = "selectedArticle";
	private final int MENU_ID_FAVORITE = Menu.FIRST;
	private final int MENU_ID_SHARE = Menu.FIRST + 1;

	private Bundle bundle;
	private Article article;
	private WebView webView;
	private FrameLayout webViewPlaceholder;
	private ProgressBar mProgress;
	private Boolean isFavoriteArticle;
	private MenuItem favoriteMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.article_view);
		mProgress = findViewById(R.id.progressBar);

		bundle = getIntent().getExtras();
		// Without extras there is no article to show, so the activity closes before any code
		// dereferences it.
		if (bundle == null) {
			LogHelper.error("ArticleViewActivity started with no parameter");
			finish();
			return;
		}

		article = bundle.getParcelable(SELECTED_ARTICLE);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(article.getSource());

		Preferences preferences = MyApplication.getInstance().getPreferences();
		// Favorite state is read once here and afterwards tracked only by the toggle in
		// onOptionsItemSelected.
		isFavoriteArticle = preferences.isFavoriteArticle(article);

		initUi();
	}

	protected void initUi() {

		webViewPlaceholder = findViewById(R.id.webViewPlaceholder);

		// The WebView is created and loaded only on the first call; later calls just move the
		// existing one into the new placeholder.
		if (webView == null) {
			webView = new WebView(this);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new ArticleViewWebViewClient());
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.getSettings().setDisplayZoomControls(false);
			}
			webView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					// Below 100 the bar is shown and advanced; at exactly 100 it is updated and
					// then hidden.
					if (progress < 100) {
						mProgress.setVisibility(ProgressBar.VISIBLE);
					}
					mProgress.setProgress(progress);
					if (progress == 100) {
						mProgress.setVisibility(ProgressBar.GONE);
					}
				}
			});
			webView.loadUrl(article.getLink());
		}

		webViewPlaceholder.addView(webView);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (null != webView) {
			// Detaching comes first because a View can have only one parent, and addView in initUi
			// would throw if the WebView were still inside the old layout.
			webViewPlaceholder.removeView(webView);
		}

		super.onConfigurationChanged(newConfig);

		setContentView(R.layout.article_view); // this loads the resulting
												// layout

		initUi();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView's back and forward history in the same Bundle the activity saves.
		webView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		webView.restoreState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		favoriteMenu = menu.add(Menu.NONE, MENU_ID_FAVORITE, 1, "");
		favoriteMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		setFavoriteMenu();

		MenuItem shareMenu = menu.add(Menu.NONE, MENU_ID_SHARE, 2, R.string.menu_title_share);
		shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		ShareActionProvider mShareActionProvider = new ShareActionProvider(this);
		// This check mirrors onCreate, which finishes early when no article was passed.
		if (bundle != null) {
			mShareActionProvider.setShareIntent(createShareIntent());
		}
		MenuItemCompat.setActionProvider(shareMenu, mShareActionProvider);
		return true;
	}

	private Intent createShareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, article.getTitle() + ": " + article.getLink());
		return intent;
	}

	private void setFavoriteMenu() {
		if (bundle != null) {
			favoriteMenu
					.setTitle(isFavoriteArticle ? R.string.menu_title_favorite : R.string.menu_title_not_favorite)
					.setIcon(isFavoriteArticle ? R.drawable.ic_action_favorite : R.drawable.ic_action_not_favorite);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the page's own history and only leaves the activity when there is
		// nothing left to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;

		case MENU_ID_FAVORITE:
			if (isFavoriteArticle) {
				removeArticleFromFavorites();
				Toast.makeText(this, R.string.favorite_article_removed, Toast.LENGTH_SHORT).show();
			} else {
				addArticleToFavorites();
				Toast.makeText(this, R.string.favorite_article_added, Toast.LENGTH_SHORT).show();
			}
			// The flag flips only after preferences are written, and the menu title and icon are
			// then refreshed from it.
			isFavoriteArticle = !isFavoriteArticle;
			setFavoriteMenu();
			return true;

		default:
			break;
		}
		return true;
	}

	private void addArticleToFavorites() {
		Preferences preferences = MyApplication.getInstance().getPreferences();
		List<Article> favoriteArticles = preferences.getFavoriteArticles();
		// The whole list is read, extended and written back through Preferences.
		favoriteArticles.add(article);
		preferences.setFavoriteArticles(favoriteArticles);
	}

	private void removeArticleFromFavorites() {
		Preferences preferences = MyApplication.getInstance().getPreferences();
		List<Article> favoriteArticles = preferences.getFavoriteArticles();
		// Walking from the end keeps the indexes of entries not yet visited valid after remove(i).
		// Every entry whose link equals this article's link is dropped, so two stored copies are
		// both removed.
		for (int i = (favoriteArticles.size() - 1); i >= 0; i--) {
			if (favoriteArticles.get(i).getLink().equals(article.getLink())) {
				favoriteArticles.remove(i);
			}
		}
		preferences.setFavoriteArticles(favoriteArticles);
	}
}

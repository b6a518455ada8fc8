/*
 * Searches news articles as the user types in an action-bar search field, and keeps a list of
 * saved search phrases. onCreate builds both list adapters and their click listeners, and
 * onCreateOptionsMenu adds the search field and opens it at once. Query callbacks feed doSearch,
 * which cancels any running task and starts a new one against the URL from getSearchUrl. A single
 * ListView is shared: it shows saved searches while the field is empty and switches to results
 * when a task succeeds. On wifi, each text change of at least three characters searches straight
 * away; otherwise a text change alone never searches.
 */
package hu.obratix.android.hirkereso.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.obratix.android.hirkereso.R;
import hu.obratix.android.hirkereso.adapter.SavedSearchListAdapter;
import hu.obratix.android.hirkereso.adapter.SearchResultListAdapter;
import hu.obratix.android.hirkereso.callback.SearchActionCallback;
import hu.obratix.android.hirkereso.callback.SearchAsyncTaskCallback;
import hu.obratix.android.hirkereso.callback.SelectCallback;
import hu.obratix.android.hirkereso.core.MyApplication;
import hu.obratix.android.hirkereso.model.Article;
import hu.obratix.android.hirkereso.model.SavedSearch;
import hu.obratix.android.hirkereso.model.Selectable;
import hu.obratix.android.hirkereso.ui.base.BaseActivity;
import hu.obratix.android.hirkereso.util.ActionModes;
import hu.obratix.android.hirkereso.util.CommonUtils;
import hu.obratix.android.hirkereso.util.DateHandler;
import hu.obratix.android.hirkereso.util.LogHelper;
import hu.obratix.android.hirkereso.util.task.SearchAsyncTask;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements SearchView.OnQueryTextListener {

	private final int MENU_ID_SEARCH = Menu.FIRST;
	private final int MENU_ID_SAVE = Menu.FIRST + 1;
	
	private SavedSearchListAdapter savedSearchListAdapter;
	private SearchResultListAdapter contentListAdapter;
	/**
	 * Queries shorter than this neither show the save item nor search: with 3, "ab" is ignored and
	 * "abc" goes on.
	 */
	private final Integer minSearchChar = 3;
	private AdapterView.OnItemClickListener savedSearchListClickListener, contentListClickListener;
	private SearchView searchView;
	/**
	 * The connection type is refreshed in onResume, and the field text is kept for the save item
	 * and for the result callback.
	 */
	private String internetConnectionType, textInSearchField;
	private TextView loader, emptyListField;
	private MenuItem saveMenuItem;
	private ActionModes searchActionMode;
	private ActionMode mMode;
	private ListView contentList;
	private SearchAsyncTask searchTask;
	
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		// Built from the action bar's themed context, so the field takes the bar's styling.
		searchView = new SearchView(getSupportActionBar().getThemedContext());

		searchView.setQueryHint("Keresés a hírek között");
		searchView.setOnQueryTextListener(this);
		MenuItem searchMenuItem = menu.add(Menu.NONE, MENU_ID_SEARCH, 1, "Keresés");
		searchMenuItem.setIcon(R.drawable.ic_action_search).setActionView(searchView).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Collapsing the search field ends the activity; returning false stops the view
				// from collapsing on its own.
				finish();
				return false;
			}
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		saveMenuItem = menu.add(Menu.NONE, MENU_ID_SAVE, 2, "Mentés");
		// Hidden until the query reaches minSearchChar characters, which onQueryTextChange checks.
		saveMenuItem.setIcon(R.drawable.ic_action_save).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The search item is expanded as the menu is built, so the field is open as soon as the
		// screen appears.
		menu.performIdentifierAction(MENU_ID_SEARCH, 0);
		searchView.onActionViewExpanded();
		return true;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		loader = findViewById(R.id.loader);
		contentList = findViewById(android.R.id.list);
		// Any change in scroll state hides the keyboard and takes focus from the field, so the
		// list can be read.
		contentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		        searchView.clearFocus();
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});

        List<Selectable> newList = new ArrayList<Selectable>();
        // Each saved phrase from preferences is wrapped in a Selectable, so the adapter can mark
        // it for deletion.
        for(String model : MyApplication.getInstance().getPreferences().getSavedSearchesList()){
        	newList.add(new Selectable(new SavedSearch(model)));
        }
		savedSearchListAdapter = new SavedSearchListAdapter(newList, new SelectCallback() {
        	
			@Override
			public void onSelect() {
				// The first selection starts the action mode and turns off item clicks. Clearing
				// the last selection finishes the mode held in mMode, which is set only here.
				if(savedSearchListAdapter.isAnySelected() && !searchActionMode.isActive()) {
					mMode = startActionMode(searchActionMode);
					savedSearchListAdapter.setListItemClick(false);
				} else if(!savedSearchListAdapter.isAnySelected() && searchActionMode.isActive()) {
                    mMode.finish();
				}
			}
		});

		contentListAdapter = new SearchResultListAdapter();
		
		emptyListField = findViewById(android.R.id.empty);
		contentList.setEmptyView(emptyListField);

		savedSearchListClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SavedSearch pressedSearch = (SavedSearch) savedSearchListAdapter.getItem(position).getModel();
				// On mobile the query is submitted at once, because a text change does not search
				// there. On wifi setQuery still fires onQueryTextChange, and that runs the search.
				searchView.setQuery(pressedSearch.getSearchString(), "mobile".equals(internetConnectionType));
			}
		};
		
		contentListClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opening an article needs a connection; the dialog is shown only while the
				// activity is not finishing.
				if(!CommonUtils.hasInternetConnection(SearchActivity.this)){
					if(!isFinishing())
					CommonUtils.getAlertDialog(MyApplication.DIALOG_NO_INTERNET, SearchActivity.this).show();
				}
				else{
					Article article = contentListAdapter.getItem(position);
					Intent myIntent = new Intent(SearchActivity.this, ArticleViewActivity.class);
					myIntent.putExtra("selectedArticle", article);  
					startActivity(myIntent);
				}
			}
		};
		
		searchActionMode = new ActionModes(new SearchActionCallback(){

			@Override
			public void onCreateActionMode() {
				savedSearchListAdapter.setListItemClick(false);
			}

			@Override
			public void onDelete() {
				savedSearchListAdapter.deleteSelected();
				// Deletion is made lasting by writing every remaining model back to preferences.
				MyApplication.getInstance().getPreferences().setSavedSearchesList(savedSearchListAdapter.getModels());
			}

			@Override
			public void onSelectAll() {
				savedSearchListAdapter.setSelectedForAll(true);
			}
			
			@Override
			public void onDestroyActionMode() {
				// Leaving the action mode clears every selection and turns item clicks back on.
				savedSearchListAdapter.setSelectedForAll(false);
				savedSearchListAdapter.setListItemClick(true);
			}
		});
	}


	@Override
	protected void onResume() {
		// Search needs the network, so with no connection the activity shows a toast and ends.
		if(!CommonUtils.hasInternetConnection(this)){
			Toast.makeText(this, R.string.net_required_for_search, Toast.LENGTH_SHORT).show();
			finish();
		}
		super.onResume();
		// Read on each resume, so a switch between wifi and mobile takes effect when the user
		// comes back.
		internetConnectionType = CommonUtils.getInternetConnectionType(this);
	}


	@Override
	public boolean onQueryTextSubmit(String query) {
		doSearch(query);
		return false;
	}


	@Override
	public boolean onQueryTextChange(String newText) {
		textInSearchField = newText;
		// Example: "ab" hides the save item; "abc" shows it and, on wifi, searches.
		if(newText.length() >= minSearchChar){
			saveMenuItem.setVisible(true);
			if("wifi".equals(internetConnectionType))
				doSearch(newText);
		} else {
			saveMenuItem.setVisible(false);
		}
		// An empty field brings back the saved-search list, with its click listener and its
		// empty-list text.
		if(newText.length() == 0) {
			contentList.setAdapter(savedSearchListAdapter);
			contentList.setOnItemClickListener(savedSearchListClickListener);
			emptyListField.setText(R.string.empty_field_text_saved_search_list);
		}
		return false;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		   case MENU_ID_SAVE:
			   // The save item is visible only while the text has at least minSearchChar
			   // characters, so only such phrases are added.
			   Toast.makeText(SearchActivity.this, "A "+textInSearchField+" kifejezés mentve", Toast.LENGTH_SHORT).show();
			   savedSearchListAdapter.addItem(new SavedSearch(textInSearchField));
			   savedSearchListAdapter.notifyDataSetChanged();
			   break;
		   default:
			   return true;
		}
		return true;
	}

	
	private void doSearch(String searchString){
		LogHelper.log("Search action: "+searchString);
		// Short strings are ignored here too, which also covers a submit of a short query.
		if(searchString.length() >= minSearchChar) {
			// Only one search is kept running: an earlier task still held here is cancelled before
			// the new one starts.
			if(searchTask != null)
				searchTask.cancel(true);
			Display display = getWindowManager().getDefaultDisplay();
			// The task is registered with the base activity's container, which is told when the
			// activity stops. The loader view is passed only on mobile, and the screen height is
			// passed as well.
			this.addAsyncTask(searchTask = new SearchAsyncTask(new SearchAsyncTaskCallback() {

						@Override
						public void onSuccess(String result) {
							try {
								// If the field was cleared while the task ran, the result is
								// dropped and the saved-search list stays.
								if(textInSearchField.length() > 0) {
									// Parsed whole before the list is cleared, so a malformed
									// answer leaves the shown results as they were.
									List<Article> found = new ArrayList<Article>();
									// Expects a JSON array of objects with title, author (a JSON
									// null becomes ""), date (passed through
									// DateHandler.sinceWhen) and link.
									JsonArray jArray = new JsonParser().parse(result).getAsJsonArray();
									for(int i=0; i< jArray.size() ; i++){
										JsonObject jsonObject = jArray.get(i).getAsJsonObject();
										found.add(new Article(
												jsonObject.getAsJsonPrimitive("title").getAsString(),
												(jsonObject.get("author") instanceof JsonNull) ? "" : jsonObject.getAsJsonPrimitive("author").getAsString(),
												DateHandler.sinceWhen(jsonObject.getAsJsonPrimitive("date").getAsString()),
												jsonObject.getAsJsonPrimitive("link").getAsString()
												));
									}
									contentListAdapter.clear();
									for(Article article : found) {
										contentListAdapter.addItem(article);
									}
									// The shared list is switched to the results, with their click
									// listener and their empty-list text.
									contentList.setAdapter(contentListAdapter);
									contentList.setOnItemClickListener(contentListClickListener);
									emptyListField.setText(R.string.empty_field_text_search_result_list);
									// Cleared once the task has finished, so the next doSearch
									// does not cancel it.
									searchTask = null;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, "mobile".equals(internetConnectionType) ? loader : null, display.getHeight())
			);

			// The task is started with the URL built from the same search string.
			searchTask.execute(getSearchUrl(searchString));
		}
	}
	
	
	/**
	 * Builds URL_SEARCH + the 32-digit hex MD5 of the query bytes + ".json?partner=android&q=" +
	 * the query URL-encoded as UTF-8 + "&charset=utf-8". Example: "a b" is sent as q=a+b.
	 */
	private String getSearchUrl(String searchString){
		// Create MD5 Hash
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		digest.reset();
		digest.update(searchString.getBytes());
		byte[] hash = digest.digest();
		// Signum 1 keeps the value positive, so no minus sign; %032x keeps the leading zeros, so the
		// hash always has 32 hex digits.
		BigInteger bi = new BigInteger(1, hash);

		String searchUrl;
		try {
			searchUrl = MyApplication.URL_SEARCH.concat(String.format("%032x", bi)).concat(".json?partner=android&q=").concat(URLEncoder.encode(searchString,"utf8"));
		} catch (Exception e) {
			// If encoding throws, the query is appended unencoded.
			searchUrl = MyApplication.URL_SEARCH.concat(String.format("%032x", bi)).concat(".json?partner=android&q=").concat(searchString);
		}
		searchUrl += "&charset=utf-8";
		return searchUrl;
	}
}

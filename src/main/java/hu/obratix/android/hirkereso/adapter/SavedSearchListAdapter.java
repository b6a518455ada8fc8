/*
 * Shows saved search strings as checkable rows backed by a Selectable list, and adds new searches
 * only when their string is not already present. Each accepted search is appended, and the whole
 * list is then written to preferences through MyApplication. Selection, bulk selection and
 * deletion come from SelectableBaseAdapter.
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
import hu.obratix.android.hirkereso.core.MyApplication;
import hu.obratix.android.hirkereso.model.SavedSearch;
import hu.obratix.android.hirkereso.model.Selectable;

import java.util.List;

public class SavedSearchListAdapter extends SelectableBaseAdapter {

    public SavedSearchListAdapter(List<Selectable> models, SelectCallback selectCallbackHandler) {
        super(models, selectCallbackHandler);
    }

    public void addItem(SavedSearch savedSearchParam) {


        // A linear scan compares search strings with equals, which is case-sensitive. Adding
        // "news" twice leaves one entry, and the second call saves nothing. No
        // notifyDataSetChanged happens here, so the caller must refresh the list.
        Boolean isAlreadyInList = false;
        for(Selectable selectable : models) {
            // Every model in the list must be a SavedSearch for this cast to succeed.
            SavedSearch ss = (SavedSearch)selectable.getModel();
            if(ss.getSearchString().equals(savedSearchParam.getSearchString())) {
                isAlreadyInList = true;
                break;
            }
        }


        if(!isAlreadyInList) {
            models.add(new Selectable(savedSearchParam));
            // After each accepted add, the full list is stored, not just the new entry.
            MyApplication.getInstance().getPreferences().setSavedSearchesList(models);
        }
    }

    @Override
    public View getView(final int pos, View inView, ViewGroup parent) {

        Selectable selectable = models.get(pos);
        SavedSearch ss = (SavedSearch)selectable.getModel();


        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call and inView is not reused.
        View v = inflater.inflate(R.layout.list_item_search,null);


        TextView searchString = v.findViewById(R.id.searchString);
        searchString.setText(ss.getSearchString());


        CheckBox cb = v.findViewById(R.id.selectChk);
        // Selection state follows clicks on the checkbox
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                // Updates the Selectable at this row's own position, then notifies the handler.
                getItem(pos).setSelected(cb.isChecked());
                selectCallbackHandler.onSelect();
            }

        });


        // The Selectable is given the checkbox of the row just built.
        selectable.setCheckBox(cb);

        return v;
    }


}

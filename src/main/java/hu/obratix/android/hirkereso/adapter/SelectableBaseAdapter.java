/*
 * Base for list adapters whose rows wrap models in Selectable so they can be checked. Subclasses
 * build the rows, while this class serves counts and items from the shared models list. It also
 * answers whether any row is selected, sets every row's selection, removes the selected rows and
 * switches row clicks on or off. The bulk changes end with notifyDataSetChanged, so visible rows
 * are rebuilt with the new state.
 */
package hu.obratix.android.hirkereso.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import hu.obratix.android.hirkereso.callback.SelectCallback;
import hu.obratix.android.hirkereso.model.Selectable;

import java.util.List;

abstract public class SelectableBaseAdapter extends BaseAdapter {



    /**
     * Holds the caller's list, so deletions and subclass additions change that same list.
     */
    protected List<Selectable> models = null;

    protected SelectCallback selectCallbackHandler;

    /**
     * Boxed; a null passed to setListItemClick makes isEnabled throw on unboxing.
     */
    protected Boolean enableListItemClick = true;

    public SelectableBaseAdapter(List<Selectable> models, SelectCallback selectCallbackHandler) {
        this.models = models;
        this.selectCallbackHandler = selectCallbackHandler;
    }

    public List<Selectable> getModels() {
        return this.models;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Selectable getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(final int pos, View inView, ViewGroup parent);

    public Boolean isAnySelected() {
        // Stops at the first selected model; an empty list gives false.
        Boolean anySelected = false;
        for(Selectable model:models) {
            if(model.isSelected()) {
                anySelected = true;
                break;
            }
        }
        return anySelected;
    }

    public void setListItemClick(Boolean enable) {
        this.enableListItemClick = enable;
    }

    @Override
        public boolean isEnabled(int position) {
        // Every position gets the same answer, so all rows are enabled or disabled together.
        return this.enableListItemClick;
    }

    public void setSelectedForAll(Boolean newSelectStatus) {


        for(Selectable model:models) {

            // Only models whose state differs are changed, so afterwards all hold newSelectStatus;
            // a null argument throws on unboxing.
            if(newSelectStatus==false && model.isSelected()==true
                    || newSelectStatus==true && model.isSelected()==false) {

                model.setSelected(newSelectStatus);


            }

        }
        this.notifyDataSetChanged();
    }

    public void deleteSelected() {
        // The walk goes backwards so a removal does not shift indices still to be visited. For
        // [A*, B*, C], B is removed at index 1, then A at index 0, leaving [C].
        int i = models.size()-1;
        while(i >= 0) {

            Selectable model = models.get(i);
            if(model.isSelected()) {
                models.remove(i);
            }

            i--;

        }
        this.notifyDataSetChanged();
    }
}

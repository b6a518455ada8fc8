/*
 * Feeds an AnimatedExpandableListView with titled groups whose children are either articles or
 * image adverts. setData must run before the list asks for counts, because items starts out null.
 * Group and child rows keep holder objects in the view tag, so recycled views skip the view
 * lookups. A child row holds both an article layout and an advert layout and shows only one of
 * them. Advert images are fetched by an ImageLoader task started on each bind, and the row's
 * minimum height is set beforehand from the screen width and the advert's ratio.
 */
package hu.obratix.android.hirkereso.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.obratix.android.hirkereso.R;
import hu.obratix.android.hirkereso.model.Advert;
import hu.obratix.android.hirkereso.model.Article;
import hu.obratix.android.hirkereso.model.ChildItem;
import hu.obratix.android.hirkereso.ui.base.BaseActivity;
import hu.obratix.android.hirkereso.ui.base.BaseFragmentActivity;
import hu.obratix.android.hirkereso.util.task.base.BaseAsyncTask;
import hu.obratix.android.hirkereso.widgets.AnimatedExpandableListView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the animated expandable list view.
 */
public class MyAnimatedExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    /**
     * The inflater and display both come from the activity passed to the constructor.
     */
    private LayoutInflater inflater;

    /**
     * Null until setData is called; every count and lookup method dereferences it.
     */
    private List<GroupItem> items;
    private Display display;


    /**
     * Caches the title view of a group row and is stored as that row's tag.
     */
    private static class GroupHolder {
        TextView title;
    }

    /**
     * Holds the views of both child layouts and the loader currently filling the advert image, so
     * a later bind of the same row can cancel it.
     */
    private static class ChildHolder {

        TextView title;
        TextView source;
        TextView publicated;

        ImageView advert;
        ImageLoader imageLoader;

        LinearLayout articleLayout;
        LinearLayout advertLayout;

        public void showLayout(String layoutName) {
            // Any name other than "article" shows the advert layout, so exactly one of the two
            // layouts is visible.
            if(layoutName.equals("article")) {
                articleLayout.setVisibility(View.VISIBLE);
                advertLayout.setVisibility(View.GONE);
            } else {
                articleLayout.setVisibility(View.GONE);
                advertLayout.setVisibility(View.VISIBLE);

            }
        }

    }

    /**
     * A titled group of children; the adapter reads title and items directly because the class is
     * nested.
     */
    public static class GroupItem {

        private List<ChildItem> items = new ArrayList<>();
        private String title;
        /**
         * Boxed, so a null passed to the constructor is stored and returned by isOpenByDefault as
         * null.
         */
        private Boolean openByDefault = false;


        public GroupItem(String title, Boolean openByDefault) {
            this.title = title;
            this.openByDefault = openByDefault;
        }

        public void addChild(ChildItem child) {
            items.add(child);
        }

        public Boolean isOpenByDefault() {
            return openByDefault;
        }

    }

    public MyAnimatedExpandableListAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
        // The default display's width is later used to size advert rows.
        display = activity.getWindowManager().getDefaultDisplay();
    }

    public void setData(List<GroupItem> items) {
        // Keeps the list given, and does not call notifyDataSetChanged itself.
        this.items = items;
    }

    @Override
    public ChildItem getChild(int groupPosition, int childPosition) {
        // Children are indexed within their group, so both positions must be in range.
        return items.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position inside the group.
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        ChildItem item = getChild(groupPosition, childPosition);
        // Views are looked up only after a fresh inflate; inflating against parent with false
        // gives the row the parent's layout params without attaching it.
        if (convertView == null) {

            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.list_item_article_main, parent, false);



            holder.articleLayout = convertView.findViewById(R.id.articleLayout);
            holder.title = convertView.findViewById(R.id.textTitle);

            holder.source = convertView.findViewById(R.id.textSource);
            holder.publicated = convertView.findViewById(R.id.textPublicated);

            holder.advertLayout = convertView.findViewById(R.id.advertLayout);
            holder.advert = convertView.findViewById(R.id.advertImage);

            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // A child that is neither an Article nor an Advert keeps whatever text and visibility the
        // recycled row had.
        if(item instanceof Article) {
            Article article = (Article)item;
            holder.title.setText(article.getTitle());
            holder.source.setText(article.getSource());
            holder.publicated.setText(article.getSinceWhen());
            holder.showLayout("article");
        } else if(item instanceof Advert) {
            Advert advert = (Advert)item;

            // Each bind starts a new loader and cancels the row's earlier one, so a late image of
            // another advert is not set on a recycled row. It is passed to addAsyncTask only when
            // the row's context is a BaseFragmentActivity or a BaseActivity; otherwise it runs
            // unregistered.
            if (holder.imageLoader != null) {
                holder.imageLoader.cancel(true);
            }
            ImageLoader asyncImageLoader = new ImageLoader(holder.advert);
            holder.imageLoader = asyncImageLoader;

            if(convertView.getContext() instanceof  BaseFragmentActivity) {
                ((BaseFragmentActivity)convertView.getContext()).addAsyncTask(asyncImageLoader);
            }
            else if(convertView.getContext() instanceof  BaseActivity) {
                ((BaseActivity)convertView.getContext()).addAsyncTask(asyncImageLoader);
            }

            asyncImageLoader.execute(advert.getImage());

            // For example, a display 1080 px wide and a ratio of 0.25 give a minimum height of 270
            // px; the cast drops any fraction.
            int advertHeight = (int) (display.getWidth() * advert.getRatio());

            holder.advert.setMinimumHeight(advertHeight);

            holder.showLayout("advert");
        }



        return convertView;
    }

    /**
     * Downloads the image at the first URL in the background and sets it on the ImageView given at
     * construction.
     */
    public class ImageLoader extends BaseAsyncTask<String, Void, Drawable> {

        protected ImageView imageView;

        public ImageLoader(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Drawable doInBackground(String... urls) {

            Drawable d = null;
            // The stream is closed by try-with-resources, and any failure leaves d null, so
            // onPostExecute clears the image.
            try (InputStream stream = (InputStream) new URL(urls[0]).getContent()) {
                d = Drawable.createFromStream(
                        stream,
                        null);
            } catch (final Exception e) {
            }

            return d;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // The BaseAsyncTask post-execute step runs before the image is set.
            super.onPostExecute(result);
            imageView.setImageDrawable(result);
        }

    }



    @Override
    public int getRealChildrenCount(int groupPosition) {
        return items.get(groupPosition).items.size();
    }

    @Override
    public GroupItem getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is its position.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        GroupItem item = getGroup(groupPosition);
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.group_item, parent, false);
            holder.title = convertView.findViewById(R.id.textTitle);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        holder.title.setText(item.title);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }
}

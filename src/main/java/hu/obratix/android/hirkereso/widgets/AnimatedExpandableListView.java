package hu.obratix.android.hirkereso.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups can expand and collapse with their child rows animated:
 * rows grow from their top edge on expand and shrink to it on collapse.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    private static final int ANIMATION_DURATION = 300;

    /**
     * Answers the list's child rows through getRealChildView and getRealChildrenCount, and
     * animates the rows of a group that is being expanded.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        private int expandingGroup = -1;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (groupPosition == expandingGroup) {
                view.startAnimation(newRowAnimation(0f, 1f));
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expands the group; the rows laid out for it in the next layout pass grow in.
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        getAnimatedAdapter().expandingGroup = groupPos;
        return expandGroup(groupPos);
    }

    /**
     * Shrinks the group's visible rows, then collapses it; with no row on screen it collapses at
     * once.
     */
    public boolean collapseGroupWithAnimation(final int groupPos) {
        Animation last = null;
        for (int i = 0; i < getAnimatedAdapter().getChildrenCount(groupPos); i++) {
            int flatPos = getFlatListPosition(getPackedPositionForChild(groupPos, i));
            View row = getChildAt(flatPos - getFirstVisiblePosition());
            if (row != null) {
                last = newRowAnimation(1f, 0f);
                row.startAnimation(last);
            }
        }
        if (last == null) {
            return collapseGroup(groupPos);
        }
        last.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                collapseGroup(groupPos);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Only the rows of the pass right after an expand grow in.
        if (getExpandableListAdapter() != null) {
            getAnimatedAdapter().expandingGroup = -1;
        }
    }

    private AnimatedExpandableListAdapter getAnimatedAdapter() {
        return (AnimatedExpandableListAdapter) getExpandableListAdapter();
    }

    private static Animation newRowAnimation(float fromYScale, float toYScale) {
        Animation animation = new ScaleAnimation(1f, 1f, fromYScale, toYScale);
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }
}

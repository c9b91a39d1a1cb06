// Stand-in for discrete-scrollview: not served here; a RecyclerView that snaps one item to its centre and reports the centred item.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {
    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnItemChangedListener<?>> itemChangedListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private int currentItem = NO_POSITION;
    private boolean centerPending;
    private int targetPosition = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Layout and snapping come from this LinearLayoutManager and a PagerSnapHelper rather than
        // the library's own layout manager; getCurrentItem, the listeners and the transformer all
        // read this field.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                applyTransformer();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) updateCurrentItem();
            }
        });
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation == DSVOrientation.VERTICAL ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
    }

    public DSVOrientation getOrientation() {
        return layoutManager.getOrientation() == LinearLayoutManager.VERTICAL ? DSVOrientation.VERTICAL : DSVOrientation.HORIZONTAL;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyTransformer();
    }

    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
        itemChangedListeners.add(listener);
    }

    public void removeItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
        itemChangedListeners.remove(listener);
    }

    /** Adapter position of the centred item, or NO_POSITION before the first layout. */
    public int getCurrentItem() {
        return currentItem;
    }

    /** An infinite adapter starts in the middle of its range, on the wrapped adapter's first item. */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        currentItem = NO_POSITION;
        if (adapter instanceof InfiniteScrollAdapter) scrollToPosition(((InfiniteScrollAdapter<?>) adapter).getCenterPosition());
    }

    /** Jumps to the position and centres that item once laid out. */
    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        targetPosition = position;
        centerPending = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
        if (centerPending || currentItem == NO_POSITION) post(new Runnable() {
            @Override
            public void run() {
                centerPending = false;
                View snap = layoutManager.findViewByPosition(targetPosition);
                if (snap == null) snap = snapHelper.findSnapView(layoutManager);
                targetPosition = NO_POSITION;
                if (snap == null) return;
                int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, snap);
                if (distance != null && (distance[0] != 0 || distance[1] != 0)) scrollBy(distance[0], distance[1]);
                if (getScrollState() == SCROLL_STATE_IDLE) updateCurrentItem();
            }
        });
    }

    private void applyTransformer() {
        if (itemTransformer == null) return;
        boolean vertical = layoutManager.getOrientation() == LinearLayoutManager.VERTICAL;
        float center = vertical ? getHeight() / 2f : getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = vertical ? child.getHeight() : child.getWidth();
            if (size == 0) continue;
            float childCenter = vertical ? (child.getTop() + child.getBottom()) / 2f : (child.getLeft() + child.getRight()) / 2f;
            float position = Math.max(-1f, Math.min(1f, (childCenter - center) / size));
            itemTransformer.transformItem(child, position);
        }
    }

    /** Tells the listeners when the centred item differs from the last one reported. */
    @SuppressWarnings("unchecked")
    private void updateCurrentItem() {
        View snap = snapHelper.findSnapView(layoutManager);
        if (snap == null) return;
        int position = getChildAdapterPosition(snap);
        if (position == NO_POSITION || position == currentItem) return;
        currentItem = position;
        ViewHolder holder = getChildViewHolder(snap);
        for (OnItemChangedListener<?> listener : new ArrayList<>(itemChangedListeners))
            ((OnItemChangedListener<ViewHolder>) listener).onCurrentItemChanged(holder, position);
    }
}

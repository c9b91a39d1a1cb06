/*
 * An ItemTouchHelper callback that allows left swipes only, with no dragging, and paints a strip
 * in the colour set in the constructor behind the row as it moves. It must be attached through an
 * ItemTouchHelper.
 */
package com.renralin.privilegemore.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * Swipe a row to the left to delete it; subclasses do the deleting in onSwiped.
 */
public abstract class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private final Paint background = new Paint();

    public SwipeToDeleteCallback(Context context) {
        super(0, ItemTouchHelper.LEFT);
        background.setColor(Color.parseColor("#f44336"));
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View item = viewHolder.itemView;
        // dX is negative while swiping left, so the strip runs from the row's right edge back by
        // the swiped distance: right 1080 and dX -200 give a rect from 880 to 1080.
        c.drawRect(item.getRight() + dX, item.getTop(), item.getRight(), item.getBottom(), background);
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}

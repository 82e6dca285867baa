/*
 * Connects an ItemTouchHelper to a PlaylistItemTouchHelperAdapter. Each step of the dragged row
 * over another row reaches onMove, which passes both adapter positions to onItemMove. Picking a
 * row up calls onItemSelected, and the drop calls onItemClear with the row's final position. What
 * onItemMove returns decides whether ItemTouchHelper treats the step as a completed move.
 */
package com.dorvevex.f20ad;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical drag only, started by the adapter (ItemTouchHelper.startDrag from a drag handle), not by
 * a long press; rows are not swiped away. The adapter hears each move and the drop position.
 */
public class PlayListItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final PlaylistItemTouchHelperAdapter mAdapter;

    public PlayListItemTouchHelperCallback(PlaylistItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are 0, so no swipe ever starts and onSwiped is never called.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // A true result lets ItemTouchHelper take the row as now sitting at target's position and
        // keep dragging from there.
        return mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // When a drag ends, ItemTouchHelper calls this with ACTION_STATE_IDLE and a null holder;
        // the check keeps that call away from the adapter, and the drop is reported through
        // clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            mAdapter.onItemSelected(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs after super has reset the row's drag offset; the position is where the row was
        // dropped.
        mAdapter.onItemClear(viewHolder.getAdapterPosition());
    }
}

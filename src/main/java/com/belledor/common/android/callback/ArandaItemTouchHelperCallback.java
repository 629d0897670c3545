/*
 * Adapts ItemTouchHelper to two small interfaces. The adapter implements ItemTouchDelegate to
 * carry out moves, and a view holder may implement ItemTouchViewHolderDelegate to be told when a
 * drag starts and ends. The callback holds only the delegate. ItemTouchHelper asks
 * getMovementFlags for the allowed directions, calls onMove for each position change, and calls
 * onSelectedChanged and clearView around the gesture.
 */
package com.belledor.common.android.callback;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag-and-drop for the app grids: a long press picks an item up and it can be moved in any
 * direction; each move is handed to the delegate, and the picked view is told when it is
 * selected and released. Swiping is off.
 */
public class ArandaItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchDelegate delegate;

    public ArandaItemTouchHelperCallback(ItemTouchDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Swipe flags are 0, matching isItemViewSwipeEnabled returning false.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The delegate's boolean tells ItemTouchHelper whether the move happened. Either position
        // may be RecyclerView.NO_POSITION while a holder is being rebound, and it is passed on
        // unchanged.
        return delegate.itemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    /**
     * Left empty: with swipe flags 0, ItemTouchHelper never reports a swipe.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When a drag ends the state is idle and the holder may be null, so only an active drag of
        // a holder that implements the interface marks the item; clearView undoes the mark.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolderDelegate) {
            ((ItemTouchViewHolderDelegate) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The default reset of the dragged view runs first, then the holder clears its own mark.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolderDelegate) {
            ((ItemTouchViewHolderDelegate) viewHolder).onItemClear();
        }
    }

    /**
     * Implemented by the adapter: moves the item at startPosition to endPosition.
     */
    public interface ItemTouchDelegate {
        boolean itemMove(int startPosition, int endPosition);
    }

    /**
     * Implemented by the view holder: marks the item while it is dragged.
     */
    public interface ItemTouchViewHolderDelegate {
        void onItemSelected();

        void onItemClear();
    }
}

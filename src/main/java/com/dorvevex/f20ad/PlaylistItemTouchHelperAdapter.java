package com.dorvevex.f20ad;

/**
 * What a list adapter does while one of its rows is dragged.
 */
public interface PlaylistItemTouchHelperAdapter {

    /**
     * The dragged row moved over another; returns true when the adapter moved it.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * A row was picked up at position.
     */
    void onItemSelected(int position);

    /**
     * The drag ended with the row at position.
     */
    void onItemClear(int position);
}

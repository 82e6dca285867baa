/*
 * Bridges a ListTree to a RecyclerView. The item count and the view types are read from the tree's
 * visible nodes on every call. After expandNode or collapseNode, the caller must notify the
 * adapter with the returned count, starting at plane index + 1, for the list to match the tree.
 * Creating and binding rows go straight to the two abstract hooks.
 */
package com.dorvevex.f20ad.TreeView;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over the visible nodes of a ListTree: adapter position = plane index,
 * view type = the node's layout. Subclasses create and bind the rows.
 */
public abstract class ListTreeAdapter<VH extends ListTreeAdapter.ListTreeViewHolder> extends RecyclerView.Adapter<VH> {

    protected ListTree tree;

    public ListTreeAdapter(ListTree tree) {
        this.tree = tree;
    }

    protected abstract VH onCreateNodeView(ViewGroup parent, int viewType);

    protected abstract void onBindNodeViewHolder(VH holder, int position);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateNodeView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindNodeViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Because the view type is the layout resource id, onCreateNodeView receives the layout to
        // inflate as viewType. Each call rebuilds the visible list.
        return tree.getNodeByPlaneIndex(position).getLayoutResId();
    }

    @Override
    public int getItemCount() {
        // Counts only nodes whose ancestors are all expanded, walking the tree on every call.
        return tree.size();
    }

    public static class ListTreeViewHolder extends RecyclerView.ViewHolder {
        public ListTreeViewHolder(View itemView) {
            super(itemView);
        }
    }
}

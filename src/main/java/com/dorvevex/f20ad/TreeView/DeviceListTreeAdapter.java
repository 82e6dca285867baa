/*
 * Shows a flat, visible-nodes view of a ListTree as list rows, one per node, with the node's name,
 * an optional host marker and a separate background for nodes that show an expand icon. A click on
 * a row stores that node as the current node. If the node shows an expand icon, the tree expands
 * or collapses it and the adapter reports the changed row and the child rows added or removed
 * after it. The click listener is then called.
 */
package com.dorvevex.f20ad.TreeView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevex.f20ad.R;

public class DeviceListTreeAdapter extends ListTreeAdapter<DeviceListTreeAdapter.ItemViewHolder> {

    /**
     * Called after every row click, once any expand or collapse has been applied and reported.
     */
    private TreeItemClickListener itemClickListener;
    /**
     * Node of the most recently clicked row; null until the first click.
     */
    private ListTree.TreeNode currentNode;

    public DeviceListTreeAdapter(ListTree tree, TreeItemClickListener itemClickListener) {
        super(tree);
        this.itemClickListener = itemClickListener;
    }

    public ListTree.TreeNode getCurrentNode() {
        return currentNode;
    }

    @Override
    protected ItemViewHolder onCreateNodeView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.treeview_item_device, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    protected void onBindNodeViewHolder(ItemViewHolder holder, int position) {
        // Position is the node's index among visible nodes, and its data is cast to
        // TreeItemEntity, so every node must carry one.
        ListTree.TreeNode node = tree.getNodeByPlaneIndex(position);
        TreeItemEntity itemEntity = (TreeItemEntity) node.getData();
        holder.hostView.setVisibility(itemEntity.isHost ? View.VISIBLE : View.GONE);
        holder.textView.setText(itemEntity.name);
        if (node.isShowExpandIcon()) {
            holder.itemView.setBackgroundResource(R.drawable.tree_itemgroup_selector);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.tree_item_selector);
        }
    }


    class ItemViewHolder extends ListTreeAdapter.ListTreeViewHolder {

        TextView textView, hostView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            hostView = itemView.findViewById(R.id.host_view);
            textView = itemView.findViewById(R.id.textViewTitle);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int collapseCount;
                    int expandCount;
                    final int planeIndex = getAdapterPosition();
                    ListTree.TreeNode node = tree.getNodeByPlaneIndex(planeIndex);

                    DeviceListTreeAdapter.this.currentNode = node;

                    if (node.isShowExpandIcon()) {   //如果当前节点是非叶子节点
                        // Expand and collapse take this flat index, and the inserted or removed
                        // rows start right after it.
                        final int positionStart = tree.getNodePlaneIndex(node);
                        if (node.isExpand()) {
                            // The returned count is the number of hidden rows after the node, e.g.
                            // a node at 3 hiding 4 rows removes rows 4 to 7.
                            collapseCount = tree.collapseNode(positionStart);
                            // The row itself is refreshed so it shows its new expanded state.
                            notifyItemChanged(positionStart);
                            notifyItemRangeRemoved(positionStart + 1, collapseCount);
                        } else {
                            expandCount = tree.expandNode(positionStart);
                            notifyItemChanged(positionStart);
                            notifyItemRangeInserted(positionStart + 1, expandCount);
                        }
                    }
                    // The index passed here is still valid, since only rows after the node were
                    // inserted or removed.
                    itemClickListener.onClick(v, node, planeIndex);
                }
            });
        }
    }
}

/*
 * Single callback taking the clicked View, a ListTree.TreeNode and an int position.
 */
package com.dorvevex.f20ad.TreeView;

import android.view.View;

public interface TreeItemClickListener {
    void onClick(View view, ListTree.TreeNode node, int position);
}

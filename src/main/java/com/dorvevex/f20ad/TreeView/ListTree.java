package com.dorvevex.f20ad.TreeView;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree of nodes shown as a flat list. A node is visible when every node above it is expanded;
 * the "plane index" of a visible node is its position among the visible nodes, in depth-first
 * order. Nodes start collapsed.
 */
public class ListTree {

    private final List<TreeNode> roots = new ArrayList<>();

    public static class TreeNode {
        private final TreeNode parent;
        private final Object data;
        private final int layoutResId;
        private final List<TreeNode> children = new ArrayList<>();
        private boolean expand;
        private boolean showExpandIcon;

        TreeNode(TreeNode parent, Object data, int layoutResId) {
            this.parent = parent;
            this.data = data;
            this.layoutResId = layoutResId;
        }

        public Object getData() {
            return data;
        }

        public TreeNode getParent() {
            return parent;
        }

        public int getChildrenCount() {
            return children.size();
        }

        public boolean isExpand() {
            return expand;
        }

        public boolean isShowExpandIcon() {
            return showExpandIcon;
        }

        public void setShowExpandIcon(boolean showExpandIcon) {
            this.showExpandIcon = showExpandIcon;
        }

        int getLayoutResId() {
            return layoutResId;
        }
    }

    /**
     * Adds data as the last child of parent, or as the last top-level node when parent is null.
     */
    public TreeNode addNode(TreeNode parent, Object data, int layoutResId) {
        TreeNode node = new TreeNode(parent, data, layoutResId);
        (parent == null ? roots : parent.children).add(node);
        return node;
    }

    /**
     * Removes the node together with its children.
     */
    public void removeNode(TreeNode node) {
        (node.parent == null ? roots : node.parent.children).remove(node);
    }

    public boolean contains(Object data) {
        return contains(roots, data);
    }

    private static boolean contains(List<TreeNode> nodes, Object data) {
        for (TreeNode node : nodes) {
            if (node.data.equals(data) || contains(node.children, data)) {
                return true;
            }
        }
        return false;
    }

    public void expandAllNodes() {
        expandAll(roots);
    }

    private static void expandAll(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            node.expand = true;
            expandAll(node.children);
        }
    }

    /**
     * Number of visible nodes.
     */
    int size() {
        return visibleNodes().size();
    }

    public TreeNode getNodeByPlaneIndex(int planeIndex) {
        return visibleNodes().get(planeIndex);
    }

    /**
     * -1 when the node is not visible.
     */
    public int getNodePlaneIndex(TreeNode node) {
        return visibleNodes().indexOf(node);
    }

    /**
     * Collapses the node at planeIndex and returns how many rows after it were hidden.
     */
    public int collapseNode(int planeIndex) {
        TreeNode node = getNodeByPlaneIndex(planeIndex);
        if (!node.expand) {
            return 0;
        }
        int count = visibleCount(node.children);
        node.expand = false;
        return count;
    }

    /**
     * Expands the node at planeIndex and returns how many rows after it were shown.
     */
    public int expandNode(int planeIndex) {
        TreeNode node = getNodeByPlaneIndex(planeIndex);
        if (node.expand) {
            return 0;
        }
        node.expand = true;
        return visibleCount(node.children);
    }

    private static int visibleCount(List<TreeNode> nodes) {
        int count = 0;
        for (TreeNode node : nodes) {
            count += 1 + (node.expand ? visibleCount(node.children) : 0);
        }
        return count;
    }

    private List<TreeNode> visibleNodes() {
        List<TreeNode> list = new ArrayList<>();
        addVisible(roots, list);
        return list;
    }

    private static void addVisible(List<TreeNode> nodes, List<TreeNode> list) {
        for (TreeNode node : nodes) {
            list.add(node);
            if (node.expand) {
                addVisible(node.children, list);
            }
        }
    }
}

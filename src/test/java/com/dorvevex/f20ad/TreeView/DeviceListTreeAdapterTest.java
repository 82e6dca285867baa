/*
 * Checks that DeviceListTreeAdapter, shown in a RecyclerView, collapses and re-expands a group
 * node of a ListTree when its row is tapped. It also checks that the adapter reports those changes
 * as range removals and insertions, and that it keeps passing each tapped row's node to the click
 * callback. After each change, layout() runs the main looper and lays the list out by hand, so
 * view holders exist for the positions the asserts look up.
 */
package com.dorvevex.f20ad.TreeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevex.f20ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTreeAdapterTest {

    /**
     * Key and name are the same string, so a row's title can be checked against the key, as the
     * asserts on textViewTitle do with "C" and "A".
     */
    private static TreeItemEntity item(String key) {
        TreeItemEntity item = new TreeItemEntity();
        item.key = key;
        item.name = key;
        return item;
    }

    /**
     * A tree as DeviceManagerFragment builds it: a group with two devices, then an ungrouped device,
     * all expanded. Tapping the group row hides and shows its two rows; rows keep mapping to nodes.
     */
    @Test
    public void tappingAGroupRowCollapsesAndExpandsItsDevices() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListTree tree = new ListTree();
        // A null parent makes a top-level node; every row uses the same layout.
        ListTree.TreeNode group = tree.addNode(null, item("group-1"), R.layout.treeview_item_device);
        group.setShowExpandIcon(true);
        tree.addNode(group, item("A"), R.layout.treeview_item_device);
        tree.addNode(group, item("B"), R.layout.treeview_item_device);
        ListTree.TreeNode single = tree.addNode(null, item("C"), R.layout.treeview_item_device);
        // With everything expanded, four rows show in order: group-1, A, B, C.
        tree.expandAllNodes();

        List<ListTree.TreeNode> clicked = new ArrayList<>();
        // The callback records every tapped node, group taps included, so clicked holds group, C,
        // group in that order.
        DeviceListTreeAdapter adapter = new DeviceListTreeAdapter(tree, (view, node, position) -> clicked.add(node));
        List<String> changes = new ArrayList<>();
        // Only removals and insertions are recorded, so the final check sees just the collapse and
        // the expand.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                changes.add("removed " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                changes.add("inserted " + positionStart + "+" + itemCount);
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // The fixed 480 by 800 size matches the exact measure specs that layout() uses.
        activity.setContentView(list, new FrameLayout.LayoutParams(480, 800));
        layout(list);
        assertEquals(4, adapter.getItemCount());

        // Collapsing removes A and B at positions 1 and 2, so the count drops from 4 to 2 and C
        // moves up to position 1.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        layout(list);
        assertEquals(2, adapter.getItemCount());
        assertEquals("C", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textViewTitle)).getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Index 1, because index 0 holds the earlier tap on the group.
        assertSame(single, clicked.get(1));

        // Expanding inserts the two rows again at position 1, so A is back at position 1.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        layout(list);
        assertEquals(4, adapter.getItemCount());
        assertEquals("A", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textViewTitle)).getText().toString());
        assertSame(group, clicked.get(2));
        // The change log holds one removal and one insertion, each of two rows starting at
        // position 1, rather than a full data-set change.
        assertEquals("[removed 1+2, inserted 1+2]", changes.toString());
    }

    /**
     * Runs pending main-looper tasks first, then measures and lays out at the fixed size, so rows
     * for the new positions get bound.
     */
    private static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}

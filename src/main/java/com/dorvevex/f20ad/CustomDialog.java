/*
 * Wraps a plain Dialog around one layout resource. The constructor stores the layout and the ids
 * to watch. onCreate inflates the layout without a title bar and makes the dialog the click
 * listener of each listed view. onClick then hands the dialog and the clicked view to the
 * registered listener, so clicks that arrive before a listener is set are dropped.
 */
package com.dorvevex.f20ad;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * A dialog showing one layout. A click on any of the listed views goes to the
 * OnCenterItemClickListener; the dialog stays open until the listener dismisses it.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    private final int layoutResID;
    private final int[] listenedItems;
    private OnCenterItemClickListener listener;

    public CustomDialog(Context context, int layoutResID) {
        // With an empty id list no view forwards clicks, so the listener is never called.
        this(context, layoutResID, new int[0]);
    }

    public CustomDialog(Context context, int layoutResID, int[] listenedItems) {
        super(context);
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; the window refuses the feature
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);
        for (int id : listenedItems) {
            // findViewById gives null for an id that is not in layoutResID, so every listed id
            // must exist in the layout.
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.OnCenterItemClick(this, view);
        }
    }

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(CustomDialog dialog, View view);
    }
}

/*
 * Connects a device-manager fragment to the views in its inflated layout, and routes the clicks on
 * several of those views back into the fragment. The constructor looks up each required view by
 * id, stores it in the fragment's matching field, and gives every clickable view a debouncing
 * listener that calls the fragment's single doClick(View). The click-bound views are also kept in
 * this class's own fields, so unbind() can detach their listeners, including on views the fragment
 * never stores. Call unbind() exactly once, after construction.
 */
package com.dorvevex.f20ad.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvevex.f20ad.R;
import com.suke.widget.SwitchButton;

public class DeviceManagerFragment_ViewBinding implements Unbinder {
    /**
     * Set for the whole time the bindings are live; unbind() sets it to null, and that null is how
     * a second unbind() is detected.
     */
    private DeviceManagerFragment target;

    /**
     * Each of these holds a view that has a click listener, so unbind() can remove that listener
     * and drop the reference.
     */
    private View devicesButtonView;
    private View settingButtonView;
    private View deviceViewView;
    private View helpView;
    private View addPlaylistView;
    private View addDeviceOrConnectRouterView;
    private View loginButtonView;
    private View clickTotalView;

    public DeviceManagerFragment_ViewBinding(final DeviceManagerFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails if the id is not in the layout; the description string names the
        // field and method in that failure message.
        view = Utils.findRequiredView(source, R.id.button_devices, "field 'devicesButton' and method 'doClick'");
        // castView checks that the found view is a Button before assigning it, so a layout with a
        // different widget type fails here at bind time.
        target.devicesButton = Utils.castView(view, R.id.button_devices, "field 'devicesButton'", Button.class);
        devicesButtonView = view;
        // Every listener in this constructor calls the same target.doClick, which tells the
        // callers apart by the clicked view's id. The debouncing base class drops a click that
        // arrives before the previous one has been let through.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_setting, "field 'settingButton' and method 'doClick'");
        target.settingButton = Utils.castView(view, R.id.button_setting, "field 'settingButton'", Button.class);
        settingButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });
        // findRequiredViewAsType does the lookup and the type check in one call; these views are
        // bound without a click handler.
        target.switchButton = Utils.findRequiredViewAsType(source, R.id.switchbutton_power, "field 'switchButton'", SwitchButton.class);
        view = Utils.findRequiredView(source, R.id.view_device, "field 'deviceView' and method 'doClick'");
        target.deviceView = Utils.castView(view, R.id.view_device, "field 'deviceView'", ConstraintLayout.class);
        deviceViewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });
        target.deviceListView = Utils.findRequiredViewAsType(source, R.id.devicelist, "field 'deviceListView'", RecyclerView.class);
        target.mIndicationNoDevice = Utils.findRequiredViewAsType(source, R.id.indication_no_device, "field 'mIndicationNoDevice'", LinearLayout.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        target.mPlaylistView = Utils.findRequiredViewAsType(source, R.id.playlist, "field 'mPlaylistView'", RecyclerView.class);
        target.loginView = Utils.findRequiredViewAsType(source, R.id.login_view, "field 'loginView'", ConstraintLayout.class);
        target.loginCheckText = Utils.findRequiredViewAsType(source, R.id.logincheck_password, "field 'loginCheckText'", EditText.class);
        target.loginCheckTitle = Utils.findRequiredViewAsType(source, R.id.logincheck_title, "field 'loginCheckTitle'", TextView.class);
        target.playlistHeader = Utils.findRequiredViewAsType(source, R.id.item_playlist, "field 'playlistHeader'", RelativeLayout.class);
        target.mProgressTotal = Utils.findRequiredViewAsType(source, R.id.progress_total, "field 'mProgressTotal'", ProgressBar.class);
        target.mTextTotal = Utils.findRequiredViewAsType(source, R.id.text_total, "field 'mTextTotal'", TextView.class);
        // Bound as a plain View with no cast, so any widget type at this id is accepted.
        target.mSwitchShade = Utils.findRequiredView(source, R.id.switch_shade, "field 'mSwitchShade'");
        view = Utils.findRequiredView(source, R.id.help, "field 'mHelp' and method 'doClick'");
        target.mHelp = Utils.castView(view, R.id.help, "field 'mHelp'", TextView.class);
        helpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });
        // Views bound only for their clicks are never written into the fragment; this class holds
        // the only reference to them.
        view = Utils.findRequiredView(source, R.id.add_playlist, "method 'doClick'");
        addPlaylistView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.add_device_or_connect_router, "method 'doClick'");
        addDeviceOrConnectRouterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_login, "method 'doClick'");
        loginButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.click_total, "method 'doClick'");
        clickTotalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        DeviceManagerFragment target = this.target;
        // A second unbind() call fails here, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so the bindings count as released even though the
        // work below is still running.
        this.target = null;

        // Drops the fragment's view references so they do not outlive the destroyed view
        // hierarchy.
        target.devicesButton = null;
        target.settingButton = null;
        target.switchButton = null;
        target.deviceView = null;
        target.deviceListView = null;
        target.mIndicationNoDevice = null;
        target.mSwipeRefresh = null;
        target.mPlaylistView = null;
        target.loginView = null;
        target.loginCheckText = null;
        target.loginCheckTitle = null;
        target.playlistHeader = null;
        target.mProgressTotal = null;
        target.mTextTotal = null;
        target.mSwitchShade = null;
        target.mHelp = null;

        // The anonymous listeners capture target, so removing them ends the views' hold on the
        // fragment.
        devicesButtonView.setOnClickListener(null);
        devicesButtonView = null;
        settingButtonView.setOnClickListener(null);
        settingButtonView = null;
        deviceViewView.setOnClickListener(null);
        deviceViewView = null;
        helpView.setOnClickListener(null);
        helpView = null;
        addPlaylistView.setOnClickListener(null);
        addPlaylistView = null;
        addDeviceOrConnectRouterView.setOnClickListener(null);
        addDeviceOrConnectRouterView = null;
        loginButtonView.setOnClickListener(null);
        loginButtonView = null;
        clickTotalView.setOnClickListener(null);
        clickTotalView = null;
    }
}

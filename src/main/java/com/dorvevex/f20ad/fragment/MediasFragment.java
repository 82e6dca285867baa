/*
 * Hosts MediaLocalFragment and MediaCloudFragment as child fragments behind a pair of radio
 * buttons and shows one at a time. A click on either button hides the child shown before, found by
 * the tag stored in mLastCheckedId, then adds or shows the child tagged with the clicked button's
 * id. The last checked id is saved with the instance state so that the switch still knows which
 * child to hide after re-creation. Below API 33, storage permissions are requested when the view
 * is created, and a tappable prompt appears if they are refused.
 */
package com.dorvevex.f20ad.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.utilities.UIUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;

public class MediasFragment extends Fragment {

    private Activity mActivity;
    /**
     * Resource id of the button whose child is shown, also used as that child's fragment tag; -1
     * means no child has been shown yet.
     */
    private int mLastCheckedId;
    private CompositeDisposable mDisposables;
    private Unbinder mUnbinder;
    @BindView(R.id.media_local)
    RadioButton mMediaLocal;
    @BindView(R.id.media_cloud)
    RadioButton mMediaCloud;
    @BindView(R.id.request_permission)
    TextView mRequestPermission;

    public MediasFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        mDisposables = new CompositeDisposable();
    }

    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medias, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
        {
            mRequestPermission.setVisibility(View.GONE);
            // On first creation, clicking the local button runs onSegmentedGroupClicked, which
            // adds MediaLocalFragment. On restore, the child fragments come back with the child
            // manager, so only the id is read.
            if (savedInstanceState == null) {
                mLastCheckedId = -1;
                mMediaLocal.performClick();
            } else {
                mLastCheckedId = savedInstanceState.getInt("checkId");
            }
        }else
        {
            mRequestPermission.setVisibility(View.GONE);
            if (savedInstanceState == null) {
                mLastCheckedId = -1;
                mMediaLocal.performClick();
            } else {
                mLastCheckedId = savedInstanceState.getInt("checkId");
            }
            // Requested after the local child has been added, so a refusal only reveals the
            // prompt.
            mDisposables.add(new RxPermissions(mActivity)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (!granted) {
                            UIUtil.showToast(R.string.all_toast_please_grant_permission);
                            // The prompt asks again when tapped (doClick).
                            mRequestPermission.setVisibility(View.VISIBLE);
                        }
                    }));
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("checkId", mLastCheckedId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mDisposables.dispose();
    }

    @OnClick({R.id.media_local, R.id.media_cloud})
    void onSegmentedGroupClicked(RadioButton radioButton) {
        int checkId = radioButton.getId();

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(checkId));
        // When the same button is tapped twice, the same fragment is hidden and then shown again
        // in one transaction.
        if (mLastCheckedId != -1) {
            fragmentTransaction.hide(fragmentManager.findFragmentByTag(String.valueOf(mLastCheckedId)));
        }
        if (fragment == null) {
            // Not added yet, add the fragment to manager
            switch (checkId) {
                case R.id.media_cloud:
                    fragment = new MediaCloudFragment();
                    break;
                case R.id.media_local:
                    fragment = new MediaLocalFragment();
                    break;
            }
            // The child's tag is the button id as a string, which is how later clicks find it
            // again.
            fragmentTransaction.add(R.id.media_content, fragment, String.valueOf(checkId)).commit();
        } else {
            // Existed, show it
            fragmentTransaction.show(fragment).commit();
        }
        // Recorded after the commit so that the next click hides this child.
        mLastCheckedId = checkId;
    }

    @SuppressLint("CheckResult")
    @OnClick(R.id.request_permission)
    void doClick() {
        // Tapping the prompt repeats the request; on a grant, the local button is clicked again,
        // which shows MediaLocalFragment.
        mDisposables.add(new RxPermissions(mActivity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        mRequestPermission.setVisibility(View.GONE);
                        mMediaLocal.performClick();
                    } else {
                        mRequestPermission.setVisibility(View.VISIBLE);
                        UIUtil.showToast(R.string.all_toast_please_grant_permission);
                    }
                }));
    }
}

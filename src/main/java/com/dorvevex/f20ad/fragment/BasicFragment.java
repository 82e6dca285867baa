package com.dorvevex.f20ad.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Loads its data lazily: onFetchData runs once per created view, as soon as the view exists and
 * the page is visible to the user (a ViewPager page becomes visible through setUserVisibleHint).
 */
public class BasicFragment extends Fragment {

    private boolean isViewCreated;
    private boolean isDataFetched;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        prepareFetchData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        prepareFetchData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        isDataFetched = false;
    }

    private void prepareFetchData() {
        if (isViewCreated && getUserVisibleHint() && !isDataFetched) {
            isDataFetched = true;
            onFetchData();
        }
    }

    /**
     * Fetches the page's data; subclasses that load lazily override it.
     */
    public void onFetchData() {
    }
}

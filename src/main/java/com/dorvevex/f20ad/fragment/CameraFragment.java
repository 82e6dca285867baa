/*
 * Inflates fragment_camera and has ButterKnife fill cameraView from R.id.camera, so the field is
 * set only between onCreateView and onDestroyView.
 */
package com.dorvevex.f20ad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.camera.CameraView;

/**
 * A screen holding a CameraView. Nothing opens it; the app's camera screen is Camera2Fragment.
 */
public class CameraFragment extends Fragment {
    @BindView(R.id.camera)
    CameraView cameraView;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        // The Unbinder is kept because onDestroyView must release this view's bindings.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls cameraView; a recreated view binds again in onCreateView.
        unbinder.unbind();
    }
}

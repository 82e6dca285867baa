package com.dorvevex.f20ad.activity;

import android.os.Bundle;

import com.dorvevex.f20ad.fragment.Camera2Fragment;

/**
 * The camera screen opened by the camera tab's shoot button: Camera2Fragment over the whole
 * window. The fragment's return button finishes it.
 */
public class CameraActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new Camera2Fragment())
                    .commit();
        }
    }
}

package com.dorvevex.f20ad.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.fragment.CloudListFragment;

/**
 * Shows CloudListFragment inside media_content. The action and extra names for selecting a media
 * file are declared here.
 */
public class CloudActivity extends AppCompatActivity {
    public static final String ACTION_SELECT_MEDIA_FILE = "com.dorvevex.3ddisplay.action.SELECT_MEDIA_FILE";
    public static final String EXTRA_MEDIA_FILE = "com.dorvevex.3ddisplay.extra.MEDIA_FILE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud);
        // commit() runs asynchronously, so the fragment is not attached yet when onCreate returns.
        // Its class name is the tag for finding it later. After recreation the fragment manager
        // has restored it already.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.media_content, new CloudListFragment(), CloudListFragment.class.getName())
                    .commit();
        }
    }
}

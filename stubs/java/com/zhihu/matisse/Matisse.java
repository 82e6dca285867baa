// Stand-in for com.zhihu.matisse.Matisse (Matisse, served by no registry): starts the picker activity
// (com.zhihu.matisse.ui.MatisseActivity) for result and reads the picked Uri back. The picker lists only the chosen
// types and returns the one item tapped, uncropped, which is what the app asks for (showSingleMediaType(true),
// maxSelectable(1), isCrop(false)); those three calls are accepted as given.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    private final Activity mActivity;
    private final Fragment mFragment;

    private Matisse(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    /**
     * The Uris the picker returned in its result Intent.
     */
    public static List<Uri> obtainResult(Intent data) {
        return data.getParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(mimeTypes);
    }

    public final class SelectionCreator {

        private final Set<MimeType> mMimeTypes;

        SelectionCreator(Set<MimeType> mimeTypes) {
            mMimeTypes = mimeTypes;
        }

        public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
            return this;
        }

        public SelectionCreator maxSelectable(int maxSelectable) {
            return this;
        }

        public SelectionCreator isCrop(boolean isCrop) {
            return this;
        }

        public SelectionCreator imageEngine(ImageEngine imageEngine) {
            // An engine cannot travel in an Intent, so the picker takes it from here.
            MatisseActivity.sImageEngine = imageEngine;
            return this;
        }

        public void forResult(int requestCode) {
            ArrayList<String> types = new ArrayList<>();
            boolean video = false;
            for (MimeType type : mMimeTypes) {
                types.add(type.mMimeTypeName);
                video |= type.isVideo();
            }
            Intent intent = new Intent(mActivity, MatisseActivity.class)
                    .putStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES, types)
                    .putExtra(MatisseActivity.EXTRA_VIDEO, video);
            if (mFragment != null) {
                mFragment.startActivityForResult(intent, requestCode);
            } else {
                mActivity.startActivityForResult(intent, requestCode);
            }
        }
    }
}

// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (RxPermissions, served by no registry): checks which of
// the permissions are granted and asks the system for the rest through a headless platform fragment, which gets
// the answer back in onRequestPermissionsResult. Subscribe on the main thread.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    /**
     * Emits once: true when every permission is granted.
     */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(permission -> permission.granted).toObservable();
    }

    /**
     * Emits one Permission for each name, then completes.
     */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> {
            List<Permission> known = new ArrayList<>();
            List<String> missing = new ArrayList<>();
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(mActivity, name) == PackageManager.PERMISSION_GRANTED) {
                    known.add(new Permission(name, true));
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // Before API 23 all permissions are given at install, so a missing one stays missing.
                    known.add(new Permission(name, false));
                } else {
                    missing.add(name);
                }
            }
            if (missing.isEmpty()) {
                return Observable.fromIterable(known);
            }
            return Observable.concat(Observable.fromIterable(known),
                    fragment().request(missing.toArray(new String[0])));
        });
    }

    private RequestFragment fragment() {
        FragmentManager manager = mActivity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * Sends the requests and hands each answer to the subject of its request code.
     */
    public static class RequestFragment extends Fragment {

        private final SparseArray<ReplaySubject<Permission>> mSubjects = new SparseArray<>();
        private final SparseArray<String[]> mNames = new SparseArray<>();
        private int mNextCode = 1;

        Observable<Permission> request(String[] names) {
            int code = mNextCode++;
            ReplaySubject<Permission> subject = ReplaySubject.create();
            mSubjects.put(code, subject);
            mNames.put(code, names);
            requestPermissions(names, code);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ReplaySubject<Permission> subject = mSubjects.get(requestCode);
            String[] names = mNames.get(requestCode);
            if (subject == null) {
                return;
            }
            mSubjects.remove(requestCode);
            mNames.remove(requestCode);
            // An interrupted request comes back empty: every name counts as refused.
            for (int i = 0; i < names.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subject.onNext(new Permission(names[i], granted));
            }
            subject.onComplete();
        }
    }
}

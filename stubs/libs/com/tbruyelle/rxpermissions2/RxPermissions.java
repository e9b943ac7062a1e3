/*
 * Emits one Permission per name, granted ones at once and the rest when a headless fragment gets
 * Android's answer; unlike the RxPermissions library, granted names are emitted before asked ones
 * instead of in argument order, and each subscription sends its own request rather than joining a
 * pending one for the same name.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served by any registry), on
 * RxJava 2. Permissions already granted are emitted at once; the others are asked from Android
 * through a headless fragment (TAG) added to the activity, and emitted when its
 * onRequestPermissionsResult arrives. Call on the main thread.
 */
public class RxPermissions {

    public static final String TAG = "RxPermissionsFragment";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits one Permission per name, then completes. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(ObservableEmitter<Permission> emitter) {
                List<String> ask = new ArrayList<>();
                for (String name : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                        emitter.onNext(new Permission(name, true, false));
                    } else {
                        ask.add(name);
                    }
                }
                if (ask.isEmpty()) {
                    emitter.onComplete();
                } else {
                    getFragment().request(ask.toArray(new String[0]), emitter);
                }
            }
        });
    }

    private PermissionsFragment getFragment() {
        FragmentManager fm = activity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    /** Headless fragment that asks Android and receives the answer. */
    public static class PermissionsFragment extends Fragment {

        private final SparseArray<ObservableEmitter<Permission>> pending = new SparseArray<>();
        private int nextCode = 1;

        void request(String[] permissions, ObservableEmitter<Permission> emitter) {
            int code = nextCode++;
            pending.put(code, emitter);
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ObservableEmitter<Permission> emitter = pending.get(requestCode);
            if (emitter == null) {
                return;
            }
            pending.remove(requestCode);
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                boolean rationale = !granted && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);
                emitter.onNext(new Permission(permissions[i], granted, rationale));
            }
            emitter.onComplete();
        }
    }
}

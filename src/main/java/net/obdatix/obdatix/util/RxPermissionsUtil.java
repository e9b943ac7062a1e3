package net.obdatix.obdatix.util;

import android.app.Activity;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * Runtime permissions through RxPermissions.requestEach: the listener is called once per
 * permission.
 */
public class RxPermissionsUtil {

    public interface OnRequestPermissionListener {
        /** This permission is granted. */
        void onPermissionsAgree(Permission permission);

        /** Denied; Android would show a rationale before asking again. */
        void onShouldShowRequestPermissionRationale();

        /** Denied with "don't ask again": only the app settings can grant it now. */
        void onPermissionsFailCloseAsk();
    }

    public static void requestPermissions(Activity activity, String[] permissions, final OnRequestPermissionListener listener) {
        new RxPermissions(activity).requestEach(permissions).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                if (permission.granted) {
                    listener.onPermissionsAgree(permission);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    listener.onShouldShowRequestPermissionRationale();
                } else {
                    listener.onPermissionsFailCloseAsk();
                }
            }
        });
    }
}

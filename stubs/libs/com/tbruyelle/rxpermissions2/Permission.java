package com.tbruyelle.rxpermissions2;

/**
 * Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2, not served by any
 * registry): the outcome of one runtime permission request.
 */
public class Permission {

    public final String name;
    public final boolean granted;
    /** True when denied but Android would still show the dialog again (not "never ask again"). */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}

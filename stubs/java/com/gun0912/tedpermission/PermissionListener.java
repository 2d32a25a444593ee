/*
 * Stand-in for TedPermission 2.x's PermissionListener (the 2.x API the guide screen calls is not served by the
 * registry): the answer to a permission check.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}

// Stand-in for the VIN kit's permission helper: only the grant callback type the app uses.
package com.kernal.smartvision.utils;

public class PermissionUtils {

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }
}

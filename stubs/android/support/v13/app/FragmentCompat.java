// Stand-in for support-v13's FragmentCompat (not served by any registry): hands on to
// android.app.Fragment's own permission methods (API 23+). Only what the app calls.
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {
    private FragmentCompat() {}

    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}

// Stand-in for the Android support library's ActivityCompat (renamed package androidy.support.v4):
// hands on to the framework's permission request.
package androidy.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

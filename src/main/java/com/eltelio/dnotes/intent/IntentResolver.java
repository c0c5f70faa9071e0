package com.eltelio.dnotes.intent;

import android.content.Context;
import android.content.Intent;

/**
 * Tells whether an intent has an app to handle it.
 */
public final class IntentResolver {

    private IntentResolver() {
    }

    /** With a package name, only that app counts. */
    public static boolean canResolve(Context context, Intent intent, String packageName) {
        Intent query = new Intent(intent);
        if (packageName != null) {
            query.setPackage(packageName);
        }
        return query.resolveActivity(context.getPackageManager()) != null;
    }
}

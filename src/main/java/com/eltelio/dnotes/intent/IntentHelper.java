package com.eltelio.dnotes.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents the screens send to other apps.
 */
public final class IntentHelper {

    private IntentHelper() {
    }

    /** Offers the file to the apps that can receive it. */
    public static void shareFile(Activity activity, Uri fileUri, String mimeType) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mimeType);
        send.putExtra(Intent.EXTRA_STREAM, fileUri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, null));
    }

    /** Lets the user pick one (or several) openable files of the type. */
    public static Intent createFileChooserIntent(String mimeType, boolean allowMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        return intent;
    }
}

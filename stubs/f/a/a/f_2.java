// Stand-in for the material-dialogs library under its obfuscated name: f_2 is the dialog and d_2
// its builder, the same classes as com.afollestad.materialdialogs.MaterialDialog and its Builder.
package f.a.a;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class f_2 extends MaterialDialog {

    protected f_2(MaterialDialog.Builder builder) {
        super(builder);
    }

    public static class d_2 extends MaterialDialog.Builder {

        public d_2(Context context) {
            super(context);
        }
    }
}

/*
 * Runs a main screen that wires its buttons to a rate-us dialog, an exit ad and two notes screens,
 * adds a top-right about icon to the content, and may pop the rate-us dialog when created.
 * showCommentDialog is static and shared by both entry points. It gates the dialog on MISC
 * settings and a per-day counter kept in SharedPreferences, then fills a singleton CommentDialog
 * with a fresh AlertDialog whose layout is picked by MISC.productCode. The back key and the
 * comment button both hand off to StartActivity.showExitAd.
 */
package com.dorderix.evrato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorderix.evrato.utils.MISC;
import com.eltelio.dnotes.AddCategoryActivity;
import com.eltelio.dnotes.BackupActivity;
import com.hostapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity {
    /**
     * Shows the rate-us dialog only once launchTimes reaches 2. It appears at most popupDailyLimit
     * times per calendar day, and only when a random draw falls below popupCommentChance.
     */
    public static void showCommentDialog(final Activity activity){
        if(MISC.launchTimes>= 2){
            // Locale.US fixes the date format whatever the device locale is, so a freshly
            // formatted date compares equal to the prefix stored earlier.
            String date=new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis()));

            final SharedPreferences sp=activity.getSharedPreferences("evrato.comment_dialog_backPressed",Activity.MODE_PRIVATE);
            sp.getBoolean("evrato.comment_dialog_backPressed",false);

            SharedPreferences countSp=activity.getSharedPreferences("evrato.comment_dialog_count",Activity.MODE_PRIVATE);
            // The stored value is the date, a hyphen and the number of dialogs shown that day. An
            // empty default or another day's prefix leaves cnt at 0, so the daily limit starts
            // over each new day.
            String string=countSp.getString("evrato.comment_dialog_count","");
            int cnt=0;
            if(string.startsWith(date)){
                try {
                    // The substring skips the date and its hyphen, so a value of today's date
                    // followed by -3 gives cnt = 3. If the suffix does not parse, the exception is
                    // logged and cnt stays 0.
                    cnt=Integer.parseInt(string.substring(date.length()+1));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            if(cnt< MISC.popupDailyLimit){
                double val=Math.random();
                if(val< MISC.popupCommentChance){
                    // The shared CommentDialog is created once under double-checked locking. Only
                    // its dialog field is replaced on each call, so the instance holds the most
                    // recently built dialog.
                    if(CommentDialog.instance==null){
                        synchronized (CommentDialog.class){
                            if(CommentDialog.instance==null){CommentDialog.instance=new CommentDialog();}
                        }
                    }
                    CommentDialog commentDialog=CommentDialog.instance;
                    final boolean showToast=false;
                    Runnable onClose=new Runnable() {
                        @Override
                        public void run() {
                            if(showToast){
                                Toast.makeText(activity,"\u8bf7\u518d\u6b21\u70b9\u51fb\u56de\u9000\u952e\u9000\u51fa",Toast.LENGTH_SHORT).show();
                                sp.edit().putBoolean("evrato.comment_dialog_backPressed",true).apply();
                            }
                        }
                    };
                    commentDialog.dialog=new AlertDialog.Builder(new ContextThemeWrapper(activity,R.style.Theme_Dialog_EvratoRound)).create();
                    commentDialog.dialog.setCanceledOnTouchOutside(false);
                    commentDialog.dialog.setCancelable(false);
                    // show() comes before getWindow().setContentView because AlertDialog installs
                    // its own content when it is first shown, and that would replace a layout set
                    // earlier.
                    commentDialog.dialog.show();
                    Window window=commentDialog.dialog.getWindow();
                    if(window!=null){
                        //layout depends on the configured dialog theme
                        // An unrecognised theme gets the plain layout, which has the buttons bound below.
                        int layoutId=R.layout.evrato_dialog_comment;
                        if(MISC.productCode.equals("f2b")){
                            layoutId=R.layout.evrato_dialog_comment;
                        }else if(MISC.productCode.equals("rain")){
                            layoutId=R.layout.evrato_dialog_comment_rain;
                        }else if(MISC.productCode.equals("show")){
                            layoutId=R.layout.evrato_dialog_comment_show;
                        }else if(MISC.productCode.equals("niuniu")){
                            layoutId=R.layout.evrato_dialog_comment_niuniu;
                        }else if(MISC.productCode.equals("dots")){
                            layoutId=R.layout.evrato_dialog_comment_dots;
                        }else if(MISC.productCode.equals("snowy")){
                            layoutId=R.layout.evrato_dialog_comment_snowy;
                        }else if(MISC.productCode.equals("noya")){
                            layoutId=R.layout.evrato_dialog_comment_noya;
                        }
                        window.setContentView(layoutId);
                        // An empty BitmapDrawable draws nothing, so the window's default
                        // background is dropped and only the layout's own background shows.
                        window.setBackgroundDrawable(new BitmapDrawable());
                        // Every layout chosen above must contain evrato_comment_btn_close and
                        // evrato_comment_click; otherwise findViewById returns null and binding
                        // the listener throws.
                        window.findViewById(R.id.evrato_comment_btn_close).setOnClickListener(new CommentDialog.CloseButton(commentDialog,onClose));
                        window.findViewById(R.id.evrato_comment_click).setOnClickListener(new CommentDialog.RateButton(commentDialog,activity));
                        // setBackgroundTintList exists only from API 21. Passing null removes any
                        // tint from the rate button's background.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                            window.findViewById(R.id.evrato_comment_click).setBackgroundTintList(null);
                        }
                    }
                    // The day's count goes up only after the random draw passes and a dialog is
                    // built, even when the window was null. A failed draw leaves the count
                    // unchanged.
                    countSp.edit().putString("evrato.comment_dialog_count",date+"-"+(cnt+1)).apply();
                }
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.evrato_activity_main);
        // These MISC calls take views from evrato_activity_main, so they must run after
        // setContentView.
        MISC.bindViewById(this,R.id.evrato_main_context_id);
        MISC.bindScoreEntry(this,findViewById(R.id.evrato_main_activity_id));
        MISC.bindScoreEntry(this,findViewById(R.id.evrato_main_activity_view));
        //show comment dialog
        findViewById(R.id.evrato_main_rateus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentDialog(MainActivity.this);
            }
        });
        findViewById(R.id.evrato_main_btn_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartActivity.showExitAd(MainActivity.this);
            }
        });
        // the notes screens
        findViewById(R.id.notes_main_add_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, AddCategoryActivity.class));
            }
        });
        findViewById(R.id.notes_main_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, BackupActivity.class));
            }
        });

        //injected about view
        RelativeLayout.LayoutParams lparam=new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The about icon is built in code with a generated id and pinned top-right. Its
        // ALIGN_PARENT rules take effect only when its parent is a RelativeLayout, which is what
        // the check below ensures.
        ImageView imageView=new ImageView(this);
        imageView.setId(MISC.generateId());
        imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.evrato_ic_about));
        imageView.setLayoutParams(lparam);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this,AboutActivity.class));
            }
        });

        ViewGroup contentRoot=findViewById(android.R.id.content);
        if(contentRoot!=null&&contentRoot.getChildCount()>0){
            View vcontent=contentRoot.getChildAt(0);
            // The class name must match exactly, so a RelativeLayout subclass is wrapped like any
            // other root.
            if(vcontent.getClass().getName().equals("android.widget.RelativeLayout")){
                RelativeLayout rootLayout=(RelativeLayout)vcontent;
                rootLayout.addView(imageView);
            }
            else{
                // The old root is detached first because a view can have only one parent, and
                // addView would throw otherwise. Listeners bound above stay on the same view
                // objects after wrapping.
                contentRoot.removeAllViews();
                RelativeLayout rootLayout=new RelativeLayout(this);
                rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                rootLayout.addView(vcontent);
                rootLayout.addView(imageView);
                setContentView(rootLayout);
            }
        }

        // Called after the layout is built. The same launch, limit and chance gates apply as for
        // the rate-us button, so it may show nothing.
        showCommentDialog(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the exit ad. Every key, back included, returns false, and super.onKeyDown is
        // never called.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                StartActivity.showExitAd(MainActivity.this);
                break;
        }
        return false;
    }
}

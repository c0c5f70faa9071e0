/*
 * Drives three screens under Robolectric and checks what each one shows and where its buttons
 * lead: the permission description list reached from the about screen, the main screen's about,
 * notes, rate-us and exit actions, and the web page loader. Every test starts from the static
 * state that WrapperState.reset restores. Each test then writes the MISC fields it needs before
 * building its activity, because setup reads them.
 */
package com.dorderix.evrato.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dhebgdafa.R;
import com.dorderix.evrato.utils.MISC;
import com.eltelio.dnotes.AddCategoryActivity;
import com.eltelio.dnotes.BackupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** W2 permission descriptions, W3 main screen, W9 web page. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void setUp() {
        // Runs before each test, so a dialog instance or MISC field changed by an earlier test
        // cannot alter what this one sees.
        WrapperState.reset();
    }

    @Test
    public void permissionDescribeListsEachPermissionAndGoesBack() {
        // One requirement is registered before the about screen is built, so the description
        // screen lists exactly one entry. The checks below show that this key appears as "1:
        // CAMERA", a 1-based number followed by the permission's short name.
        MISC.permissionRequirements.put("android.permission.CAMERA", "拍照：用于扫描二维码");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.evrato_about_permissions).performClick();
        // The intent that the about screen started is passed straight to the description screen,
        // so the extras it carries are covered too.
        Intent opened = shadowOf(about).getNextStartedActivity();
        PermissionDescribe activity = Robolectric.buildActivity(PermissionDescribe.class, opened).setup().get();
        TextView header = activity.findViewById(R.id.evrato_permission_tv_header);
        assertTrue(header.getText().toString().endsWith(activity.getString(R.string.evrato_string_permission_header)));
        LinearLayout list = activity.findViewById(R.id.evrato_permission_ll_desc);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Each list entry is a group: its first child holds the numbered name and its second holds
        // the description text.
        ViewGroup item = (ViewGroup) list.getChildAt(0);
        assertEquals("1: CAMERA", ((TextView) item.getChildAt(0)).getText().toString());
        assertEquals("拍照：用于扫描二维码", ((TextView) item.getChildAt(1)).getText().toString());
        activity.findViewById(R.id.evrato_permission_btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainScreenOpensAboutNotesRateUsAndExit() {
        // A chance of 1.0 takes the randomness out of whether the rate-us dialog appears. The
        // check below shows that on a first launch, with launchTimes still 0 after reset, no
        // dialog is shown on create.
        MISC.productCode = "rain";
        MISC.popupCommentChance = 1.0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // first launches: no rate-us dialog on create
        assertNull(CommentDialog.instance);

        // The about entry is reached as the last child of the content root, so moving that view in
        // the layout would break this lookup.
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.notes_main_add_category).performClick();
        assertEquals(AddCategoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.notes_main_backup).performClick();
        assertEquals(BackupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // launchTimes is raised to 2, a later-launch count, before rate-us is pressed. The
        // dialog's static instance field then gives the test the live AlertDialog.
        MISC.launchTimes = 2;
        main.findViewById(R.id.evrato_main_rateus).performClick();
        AlertDialog comment = CommentDialog.instance.dialog;
        assertTrue(comment.isShowing());
        // The dialog's content root is found through the click view's root view, and its first
        // child's background is checked against a fixed ARGB colour.
        View card = comment.findViewById(R.id.evrato_comment_click).getRootView().findViewById(android.R.id.content);
        assertEquals(0xFFE3F2FD, ((ColorDrawable) ((ViewGroup) card).getChildAt(0).getBackground()).getColor());
        // Clicking the comment area starts a view intent for this package's store page and closes
        // the dialog.
        comment.findViewById(R.id.evrato_comment_click).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dhebgdafa", store.getDataString());
        assertFalse(comment.isShowing());

        // The button with id evrato_main_btn_comment shows the TTDialogExit dialog. After
        // cancelling it, pressing back shows the same dialog again, so back does not leave the
        // main screen directly.
        main.findViewById(R.id.evrato_main_btn_comment).performClick();
        assertTrue(TTDialogExit.instance.dialog.isShowing());
        TTDialogExit.instance.dialog.findViewById(R.id.evrato_dialog_exit_cancel).performClick();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(TTDialogExit.instance.dialog.isShowing());
    }

    @Test
    public void webViewActivityLoadsTheUrlExtra() {
        // The address goes in the "URL" extra, the same key the policy links use in
        // StartActivityTest. The screen must load exactly that string into its WebView.
        Intent intent = new Intent().putExtra("URL", "https://docs.example/hybrid/scr/user_agreement.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.evrato_webview);
        assertEquals("https://docs.example/hybrid/scr/user_agreement.html", shadowOf(webView).getLastLoadedUrl());
    }
}

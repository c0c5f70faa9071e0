/*
 * Follows the launcher screen from a fresh install to the main screen, and checks that an earlier
 * agreement skips the policy dialog. The first test walks the chain in order: the policy dialog
 * and its two links, agreement stored in preferences, the phone-state permission request, the
 * rationale after a denial, the splash delay, the first ad started for a result, and the hand-off
 * to MainActivity with the launch count stored. The second test covers refusal and a later start,
 * with WrapperState.reset called between the two starts.
 */
package com.dorderix.evrato.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dhebgdafa.R;
import com.dorderix.evrato.utils.MISC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** W1: the launcher's first and later starts. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Before
    public void setUp() {
        WrapperState.reset();
    }

    @Test
    public void freshInstallAgreeLeadsThroughPermissionSplashAndFirstAdToMain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // PolicyDialog keeps its dialog in a static instance field, which is how the test reaches
        // a dialog that the activity built itself.
        AlertDialog policy = PolicyDialog.instance.dialog;
        assertTrue(policy.isShowing());

        // the two 《…》 spans open the privacy policy and the user agreement
        TextView content = policy.findViewById(R.id.evrato_tv_content);
        Spanned text = (Spanned) content.getText();
        assertTrue(text.toString().contains("feedback-f2b@mail.example"));
        // The first and last 《 characters mark the starts of the two link spans. Each span is
        // found at its opening character and triggered directly through onClick.
        int first = text.toString().indexOf("《"), last = text.toString().lastIndexOf("《");
        text.getSpans(first, first + 1, ClickableSpan.class)[0].onClick(content);
        Intent privacy = shadowOf(start).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(MISC.privacyUrl, privacy.getStringExtra("URL"));
        text.getSpans(last, last + 1, ClickableSpan.class)[0].onClick(content);
        assertEquals(MISC.userAgreementUrl, shadowOf(start).getNextStartedActivity().getStringExtra("URL"));

        policy.findViewById(R.id.evrato_btn_policy_agree).performClick();
        assertFalse(policy.isShowing());
        // Agreement is stored under one key in a preferences file of the same name. The second
        // test writes that key by hand to act as a later start.
        assertTrue(start.getSharedPreferences("evrato.agree_policy", 0).getBoolean("evrato.agree_policy", false));
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

        // denied once: the rationale dialog names the permission; its button asks again
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial, the newest dialog is the rationale, and its message begins with the
        // permission's description text.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(rationale).getMessage().toString().startsWith("读取手机状态"));
        // The permission is granted before the rationale's button asks again, so the flow can move
        // past the permission step to the splash.
        shadowOf(start.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the splash fades in for 3 s, then the first ad is started for a result
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        ShadowActivity.IntentForResult ad = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(GDTSplashActivity.class.getName(), ad.intent.getComponent().getClassName());
        // an ad screen that ends without a result intent leaves the start screen as it is
        shadowOf(start).receiveResult(ad.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result with no data keeps the start screen open, whereas the RESULT_OK
        // intent whose "result" extra is "gotoNextActivity" leads on to MainActivity and finishes
        // this screen.
        assertFalse(start.isFinishing());
        shadowOf(start).receiveResult(ad.intent, Activity.RESULT_OK, new Intent().putExtra("result", "gotoNextActivity"));
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        // After this first full start, the launch count stored in its own preferences file is 1.
        assertEquals(1, start.getSharedPreferences("evrato.launch_times", 0).getInt("evrato.launch_times", 0));
    }

    @Test
    public void disagreeFinishesAndAgreedStartSkipsTheDialog() {
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Disagreeing finishes the activity without storing agreement.
        PolicyDialog.instance.dialog.findViewById(R.id.evrato_btn_policy_disagree).performClick();
        assertTrue(first.isFinishing());
        assertFalse(first.getSharedPreferences("evrato.agree_policy", 0).getBoolean("evrato.agree_policy", false));

        // commit writes synchronously, so the flag is in place before the second activity is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("evrato.agree_policy", 0)
                .edit().putBoolean("evrato.agree_policy", true).commit();
        // Resetting clears PolicyDialog.instance, so the null check below proves the second start
        // built no dialog, rather than missing the first one.
        WrapperState.reset();
        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(PolicyDialog.instance);
        // With agreement already stored, the start goes straight to the permission request.
        assertNotNull(shadowOf(second).getLastRequestedPermission());
    }
}

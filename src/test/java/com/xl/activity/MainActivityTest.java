/*
 * Drives MainActivity's permission flow under Robolectric. The launcher first shows a rationale
 * dialog naming the permissions, then starts PermissionActivity, which makes the system request.
 * Once both permissions are granted, the launcher starts the game by action and finishes. One test
 * denies once, then allows, and follows that intent to the game activity to check its splash image
 * and that StarSDKUtil.init removes the splash. The other denies for good and follows the settings
 * dialog to the app's settings page and back.
 */
package com.xl.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;
import com.xl.lrbattle.StarSDKUtil;
import com.xl.permission.PermissionActivity;
import com.xl.utils.GameInterFace;

import org.junit.Test;

import stubs.AllStandIns;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The permissions the launcher asks for, in its order: the rationale must name the first, the
     * settings dialog the second, and the system request must match the whole array.
     */
    private static final String[] ASKED = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Robolectric records every activity started in the app on this application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The next activity the app started, past the system's permission prompts. */
    private Intent nextStarted() {
        Intent intent;
        // Robolectric records an intent with ACTION_REQUEST_PERMISSIONS for each
        // requestPermissions call; those are skipped, and null comes back once no more starts are
        // recorded.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** Clicks "continue" on the rationale, then answers the system's prompt that follows. */
    private void answer(Activity main, boolean allow) {
        answer(main, allow, true);
    }

    /**
     * mayAskAgain only matters on a denial: it sets what shouldShowRequestPermissionRationale
     * answers, which tells a plain denial apart from one that was denied for good.
     */
    private void answer(Activity main, boolean allow, boolean mayAskAgain) {
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rationale.isShowing());
        assertTrue(shadowOf(rationale).getMessage().toString().contains(ASKED[0]));
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run so PermissionActivity gets started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = nextStarted();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // Building PermissionActivity from the recorded intent runs its onCreate, which makes the
        // request read back from its shadow.
        PermissionActivity prompt = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        assertArrayEquals(ASKED, request.requestedPermissions);
        // The array starts as zeros, which equal PERMISSION_GRANTED, so in the allow branch it
        // already reports both permissions granted, matching the grant made on the application.
        int[] results = new int[ASKED.length];
        if (allow) {
            shadowOf(app).grantPermissions(ASKED);
        } else {
            for (String p : ASKED) {
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, mayAskAgain);
            }
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Robolectric shows no system prompt, so the answer is handed to the activity directly
        // with the request's own code.
        prompt.onRequestPermissionsResult(request.requestCode, ASKED, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startAsksPermissionsWithRationaleThenStartsTheGameWithItsSplash() throws Exception {
        AllStandIns.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the launcher's rationale dialog come up.
        shadowOf(Looper.getMainLooper()).idle();
        answer(main, false);
        // After a plain denial nothing new is started and the launcher stays open; its rationale
        // shows again for the second answer.
        assertNull(nextStarted());
        assertFalse(main.isFinishing());
        answer(main, true);

        Intent next = nextStarted();
        assertTrue(main.isFinishing());
        // The game is started by action, not by class, so the target is found by resolving the
        // intent through the package manager.
        assertEquals("com.xl.activity.UNITY", next.getAction());
        String target = app.getPackageManager().resolveActivity(next, 0).activityInfo.name;
        assertEquals(com.xl.lrbattle.gamebase.UnityPlayerActivity.class.getName(), target);

        // The resolved class is set on a copy of the intent so Robolectric builds that exact
        // activity.
        UnityPlayerActivity game = Robolectric.buildActivity(com.xl.lrbattle.gamebase.UnityPlayerActivity.class,
                new Intent(next).setClassName(app, target)).setup().get();
        // The content view's first child is the player view; its one child is a layout that holds
        // the splash ImageView.
        ViewGroup player = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, player.getChildCount());
        ImageView splash = (ImageView) ((ViewGroup) player.getChildAt(0)).getChildAt(0);
        // the 320x470 screen fits 1080x1920 best
        assertEquals(1920, ((BitmapDrawable) splash.getDrawable()).getBitmap().getHeight());

        StarSDKUtil.init("{\"ObserverGameObject\":\"Star\"}");
        // Moves the main looper's clock two seconds ahead so work delayed after init also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The last message sent to the game: item 1 is the callback method, item 2 its JSON
        // payload.
        String[] sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals(GameInterFace.STARSDK_INIT_CALLBACK, sent[1]);
        assertEquals("{\"code\":\"0\",\"acid\":\"jp1001\",\"isShowSDKLogin\":true,\"platformType\":\"gamebase\","
                + "\"gameName\":\"Nyangrila\",\"sdkVersion\":\"v1\"}", sent[2]);
        // After init the splash layout is gone from the player view.
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void permissionsDeniedForGoodOpenTheSettingsAndTheGameStartsOnceGrantedThere() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Denied with no further asking allowed, so the launcher shows a settings dialog instead
        // of the rationale.
        answer(main, false, false);

        AlertDialog setting = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(setting).getMessage().toString().contains(ASKED[1]));
        setting.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings;
        // Skips other starts for a result until the app details settings page turns up.
        do {
            settings = shadowOf(main).getNextStartedActivityForResult();
        } while (!android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.intent.getAction()));
        // The launcher opens the settings page with request code 101, which it looks for when the
        // result comes back.
        assertEquals(101, settings.requestCode);

        // back from the settings page with nothing granted: asked again
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // Lets the launcher recheck the permissions and show its dialog again.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // With the permissions now granted, the same cancelled result leads on to the game, so the
        // launcher checks the grants themselves, not the result code.
        shadowOf(app).grantPermissions(ASKED);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.xl.activity.UNITY", nextStarted().getAction());
        assertTrue(main.isFinishing());
    }
}

/*
 * Checks StarReqestPermission.request under Robolectric by playing the system's permission prompt
 * by hand and recording each listener callback as a string in heard. A request from the game
 * activity must start PermissionActivity. The answer helper builds that activity, grants the
 * chosen permissions through the application shadow and feeds the resulting grant codes back into
 * onRequestPermissionsResult. After each step the main looper is idled, so queued work runs before
 * the assertions read heard. Grants stay on the application across requests within a test, and the
 * second request of the first test relies on that.
 */
package com.xl.permission.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.xl.permission.PermissionActivity;
import com.xl.permission.listener.StarPermissionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StarReqestPermissionTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String AUDIO = "android.permission.RECORD_AUDIO";

    /**
     * Callbacks in arrival order, such as "granted A;B" or "denied A"; the tests index into this
     * list, so the count and order of callbacks per request are part of what they check.
     */
    private final List<String> heard = new ArrayList<>();
    private final StarPermissionListener listener = new StarPermissionListener() {
        @Override
        public void onGranted(String permissions) {
            heard.add("granted " + permissions);
        }

        @Override
        public void onDenied(String permissions) {
            heard.add("denied " + permissions);
        }
    };

    /** The system's prompt for the activity's request: grants the given permissions, denies the rest. */
    private void answer(Activity game, String... granted) {
        Intent ask = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity prompt = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // The permissions PermissionActivity asked for, with the request code its result must
        // carry back.
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        shadowOf(prompt.getApplication()).grantPermissions(granted);
        // Each result mirrors the shadow's grants: a granted permission gives PERMISSION_GRANTED
        // (0) and any other gives PERMISSION_DENIED (-1), so the answer agrees with what
        // checkSelfPermission reports afterwards.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = prompt.checkSelfPermission(request.requestedPermissions[i]);
        }
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsGrantedAndDeniedPermissionsToTheGame() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        StarReqestPermission.request(game, new String[] {CAMERA, AUDIO}, listener);
        shadowOf(Looper.getMainLooper()).idle();
        answer(game, CAMERA);
        // With CAMERA granted and AUDIO denied, the first entry names only the denied permission;
        // the next assertion reads index 1 as the second request's answer, so this request must
        // add exactly one entry.
        assertEquals("denied " + AUDIO, heard.get(0));

        // CAMERA is still granted from the first answer, so granting AUDIO leaves nothing denied
        // and both come back in one call, joined by ";" in the order requested.
        StarReqestPermission.request(game, new String[] {CAMERA, AUDIO}, listener);
        shadowOf(Looper.getMainLooper()).idle();
        answer(game, AUDIO);
        assertEquals("granted " + CAMERA + ";" + AUDIO, heard.get(1));
    }

    @Test
    public void anInterruptedRequestIsDenied() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        StarReqestPermission.request(game, new String[] {CAMERA}, listener);
        shadowOf(Looper.getMainLooper()).idle();
        PermissionActivity prompt = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Empty names and results, which Android passes when the interaction is cancelled, must be
        // reported as a denial of everything requested.
        prompt.onRequestPermissionsResult(shadowOf(prompt).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("denied " + CAMERA, heard.get(0));
    }

    @Test
    public void grantedPermissionsAreNotAskedAgain() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        StarReqestPermission.request(game, new String[] {CAMERA}, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // An already granted permission must be answered without starting PermissionActivity, and
        // the listener still hears a granted callback.
        assertEquals(null, shadowOf(game).getNextStartedActivity());
        assertEquals("granted " + CAMERA, heard.get(0));
    }
}

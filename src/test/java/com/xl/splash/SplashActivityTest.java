/*
 * Runs SplashActivity under Robolectric. It checks that the launcher intent reaches the activity,
 * that the splash image chosen fits the screen's shape, and that after the fade the activity
 * starts MainActivity and finishes. A separate case plays an XMSplashSequence whose only splash
 * names an absent asset and expects the end callback to have run when play returns.
 */
package com.xl.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xl.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Relies on the layout's shape: the content frame's first child is the splash layout, and that
     * layout's first child is the image view; reordering the layout breaks every test here.
     */
    private static ImageView splashOf(SplashActivity activity) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (ImageView) layout.getChildAt(0);
    }

    @Test
    public void theLauncherShowsTheFittingSplashFadesItThenGoesOnToMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's launcher entry, so this fails if SplashActivity stops being the
        // launch activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // the 320x470 screen fits 1080x1920 best
        assertEquals(1920, ((BitmapDrawable) splashOf(splash).getDrawable()).getBitmap().getHeight());

        // One second of main-looper time must cover the splash's display and fade, after which the
        // activity starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The started intent is resolved through the package manager rather than read directly, so
        // the check passes whether the intent names MainActivity or only resolves to it.
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashWhoseImageCannotBeOpenedIsSkipped() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        XMSplashSequence sequence = new XMSplashSequence();
        sequence.addSplash(new XMAssetSpash((View) splashOf(splash).getParent(), splashOf(splash), "splash/missing.jpg"));
        final boolean[] finished = {false};
        // finished is read straight after play returns, so a splash whose image cannot be opened
        // must make play call the end callback at once rather than after a delay.
        sequence.play(splash, () -> finished[0] = true);
        assertTrue(finished[0]);
    }

    @Test
    @Config(qualifiers = "w800dp-h380dp-land")
    public void aWideScreenGetsTheWideSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(1920, ((BitmapDrawable) splashOf(splash).getDrawable()).getBitmap().getWidth());
    }
}

/*
 * Checks that ApplicationInfo.getLabel returns the app's non-localized label as a plain String.
 */
package com.pridalio.android.application;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationInfoTest {

    @Test
    public void labelOfTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // A SpannableString label means getLabel must convert the CharSequence to a String for
        // assertEquals to pass; installing the edited info makes the package manager return it.
        info.applicationInfo.nonLocalizedLabel = new SpannableString("Styled Label");
        shadowOf(context.getPackageManager()).installPackage(info);
        assertEquals("Styled Label", ApplicationInfo.getLabel(context));
    }
}

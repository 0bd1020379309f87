/*
 * Exercises AppInfoUtils under Robolectric. One test puts a known signature on the app's package
 * info and checks the SHA-1 fingerprint format. The other writes a temporary zip and checks entry
 * lookup by prefix and suffix, and reading a whole entry.
 */
package com.melvovo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoUtilsTest {
    @Test
    public void signingCertificateSha1IsColonSeparatedHex() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] cert = "stand-in certificate".getBytes(StandardCharsets.UTF_8);
        // getInternalMutablePackageInfo edits the shadow package manager's stored info in place,
        // so the utility's later package-info query sees this single signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(cert)};

        // The expected text is built independently: each digest byte as two uppercase hex digits,
        // joined by colons with none before the first, so bytes 0x0A, 0xFF give "0A:FF".
        StringBuilder expected = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(cert)) {
            expected.append(expected.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        assertEquals(expected.toString(), AppInfoUtils.getSingInfo(app, app.getPackageName(), AppInfoUtils.SHA1));
    }

    @Test
    public void zipEntriesAreFoundAndRead() throws Exception {
        File zip = File.createTempFile("app", ".apk");
        zip.deleteOnExit();
        // 3000 bytes whose values cycle 0..255, because the cast wraps (index 256 stores 0); this
        // is more than one small buffer's worth, so the reader must gather it in several chunks.
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("META-INF/CERT.RSA"));
            out.write(1);
            // An empty entry before data.bin and another entry after it mean the lookup must match
            // the exact entry name.
            out.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            out.putNextEntry(new ZipEntry("assets/data.bin"));
            out.write(data);
            out.putNextEntry(new ZipEntry("assets/other.bin"));
            out.write(7);
        }
        assertEquals("CERT.RSA", AppInfoUtils.GetFileName(zip.getPath(), "META-INF/", ".RSA"));
        // No entry ends in .DSA, so the name lookup yields an empty string rather than null; a
        // missing entry likewise yields a zero-length array.
        assertEquals("", AppInfoUtils.GetFileName(zip.getPath(), "META-INF/", ".DSA"));
        assertArrayEquals(data, AppInfoUtils.getZipFileByte(zip.getPath(), "assets/data.bin"));
        assertEquals(0, AppInfoUtils.getZipFileByte(zip.getPath(), "assets/none.bin").length);
    }
}

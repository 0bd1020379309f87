/*
 * Tests three utility classes under Robolectric. UiThreadHelper must post work to the main looper
 * instead of running it at once. SecurePreferences must read back what it stored while leaving
 * neither key nor value readable in the raw preferences file. Json must turn nested JSON into maps
 * and lists and write maps and lists back out as JSON text.
 */
package com.pridalio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void runOnUiThreadAlwaysPosts() {
        final List<String> order = new ArrayList<>();
        // The test itself runs on the main thread, yet the runnable must not run inline here.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                order.add("posted");
            }
        });
        // "caller" is added before the looper is idled, so a posted runnable lands second; an
        // inline run would give posted, caller instead.
        order.add("caller");
        // Runs the posted runnable.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("caller", "posted"), order);
    }

    @Test
    public void securePreferencesKeepNoPlainText() {
        Context context = RuntimeEnvironment.getApplication();
        SecurePreferences preferences = new SecurePreferences(context, "secure-test");
        preferences.putString("token", "secret-token-value");
        // A fresh instance with the same name reads the value back, so the value lives in the
        // preferences file, not in the first object.
        assertEquals("secret-token-value", new SecurePreferences(context, "secure-test").getString("token", null));
        // The raw file under the same name, read without SecurePreferences.
        Map<String, ?> stored = context.getSharedPreferences("secure-test", Context.MODE_PRIVATE).getAll();
        assertEquals(1, stored.size());
        // Map.toString() prints entries as key=value, so "token=" would appear if the key were
        // stored as plain text, and the value would appear if it were.
        assertFalse(stored.toString().contains("secret-token-value") || stored.toString().contains("token="));
        preferences.remove("token");
        assertNull(preferences.getString("token", null));
    }

    @Test
    public void jsonReadsNestedValuesBackAsMaps() throws Exception {
        JSONObject object = new JSONObject("{\"a\":{\"b\":[1,null,\"c\"]}}");
        Map<String, Object> map = new Json(object).toMap();
        // The nested object comes back as a Map and the JSON array as a List, with JSON null as
        // Java null.
        assertEquals(java.util.Arrays.asList(1, null, "c"), ((Map<?, ?>) map.get("a")).get("b"));
        String list = new Json(Collections.singletonList(Collections.singletonMap("k", "v"))).toString();
        // The other direction: a list holding a map is written as compact JSON with no spaces.
        assertEquals("[{\"k\":\"v\"}]", list);
        // The pretty form puts a space after each colon.
        assertTrue(new Json(Collections.singletonMap("x", 1)).toJsonPrettyString().contains("\"x\": 1"));
    }
}

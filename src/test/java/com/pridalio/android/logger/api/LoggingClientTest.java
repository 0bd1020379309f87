/*
 * Checks the logging client against LogCollectorServer. A request built for a version and zone
 * carries a list of log maps, and the client returns a LogResult with one item per map, while the
 * server's record shows how each accepted map was flattened and renamed. With the server switched
 * off, the client throws a LoggingException instead of returning a result.
 */
package com.pridalio.android.logger.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.foundation.LogCollectorServer;
import stubs.foundation.SdkTestState;

@RunWith(RobolectricTestRunner.class)
public class LoggingClientTest {

    @Before
    public void setUp() throws Exception {
        SdkTestState.newStart();
    }

    /**
     * Gives a log with both a spaced " log Type " key and a plain logType key, and a nested
     * _fields map whose body key clashes with the top-level body.
     */
    private static Map<String, Object> log(String body) {
        Map<String, Object> log = new HashMap<>();
        log.put("projectName", "wire-key");
        log.put(" log Type ", "NORMAL");
        log.put("logType", "NORMAL");
        log.put("logLevel", "INFO");
        log.put("body", body);
        Map<String, Object> user = new HashMap<>();
        user.put("body", "user body");
        user.put("score", 10);
        // The sent record shows score at the top level and this body as reserved_body, so _fields
        // entries are merged into the log and a clashing key gets the reserved_ prefix.
        log.put("_fields", user);
        return log;
    }

    @Test
    public void sendsFlatLogsAndReadsResultsBack() throws Exception {
        // Holds only projectName, with no level, type or body; its result item must fail and
        // nothing of it may reach the server.
        Map<String, Object> invalid = new HashMap<>();
        invalid.put("projectName", "wire-key");
        LogResult result = LoggingApi.newClient().send(LogRequest.builder(ApiVersion.V2, ServiceZone.ALPHA)
                .addData(log("hello")).addData(invalid).build());

        // The send as a whole counts as successful though one of its two items failed; items come
        // back in the order the maps were added.
        assertTrue(result.isSuccessful());
        assertEquals(2, result.getResultList().size());
        assertTrue(result.getResultList().get(0).isSuccess());
        assertFalse(result.getResultList().get(1).isSuccess());
        List<JSONObject> logs = LogCollectorServer.logs("wire-key");
        assertEquals(1, logs.size());
        JSONObject sent = logs.get(0);
        // The spaced key arrives as log_Type: the outer spaces are dropped and the inner one
        // becomes an underscore.
        assertEquals("NORMAL", sent.getString("log_Type"));
        assertEquals("hello", sent.getString("body"));
        assertEquals("user body", sent.getString("reserved_body"));
        assertEquals(10, sent.getInt("score"));
    }

    @Test
    public void httpFailureIsCodeTwo() throws Exception {
        // With the server down the send throws rather than returning a failed result, so fail()
        // marks a missing exception.
        LogCollectorServer.setAvailable(false);
        try {
            LoggingApi.newClient().send(LogRequest.builder(ApiVersion.V2, ServiceZone.REAL).addData(log("x")).build());
            fail();
        } catch (LoggingException e) {
            assertEquals(LogResultItem.CODE_RESPONSE_ERROR, e.getCode());
            // The message ends with the HTTP status in parentheses, here 503, and is passed as the
            // assertion message so it shows on failure.
            assertTrue(e.getMessage(), e.getMessage().endsWith("(503)"));
        }
    }
}

/*
 * Checks FileLogStorage, which keeps LogBatch objects in files under a directory path, and
 * StorageManager, which keeps one such storage per company name. Batches saved one after another
 * are merged into one file and survive a new storage object opened over the same path. loadBatch
 * takes a batch off the queue, but the batch stays on disk until deleteBatch removes it.
 */
package com.pridalio.android.logger.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.logger.LogBatch;
import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.LogLevel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FileLogStorageTest {

    /**
     * Gives each test an empty directory that JUnit removes afterwards, so file counts start at
     * zero.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Makes a batch with one INFO log per message under a random id; LogData's three-argument
     * constructor is reached through reflection with setAccessible, taking an empty map and null
     * as its last two arguments.
     */
    private static LogBatch batch(String... messages) throws Exception {
        Constructor<LogData> constructor = LogData.class.getDeclaredConstructor(LogEntry.class, Map.class, Map.class);
        constructor.setAccessible(true);
        List<LogData> logs = new ArrayList<>();
        for (String message : messages) {
            LogEntry entry = LogEntry.newBuilder().setLogLevel(LogLevel.INFO).setLogMessage(message).build();
            logs.add(constructor.newInstance(entry, Collections.emptyMap(), null));
        }
        return new LogBatch(UUID.randomUUID(), logs);
    }

    /**
     * Reads the messages back in the batch's iteration order, which is what the merge-order check
     * compares.
     */
    private static List<String> messages(LogBatch batch) {
        List<String> messages = new ArrayList<>();
        for (LogData data : batch) {
            messages.add(data.getMessage());
        }
        return messages;
    }

    @Test
    public void smallBatchesMergeAndSurviveARestart() throws Exception {
        String path = folder.getRoot().getAbsolutePath() + "/app";
        FileLogStorage first = new FileLogStorage(path);
        first.saveBatch(batch("a"));
        first.saveBatch(batch("b", "c"));
        // Two saves but one file: the second batch was added to the first rather than written on
        // its own.
        assertEquals("merged into one file", 1, first.count());

        // A second storage object over the same path acts as a restart; it must find the file the
        // first one left and merge d into it.
        FileLogStorage restarted = new FileLogStorage(path);
        restarted.saveBatch(batch("d"));
        LogBatch loaded = restarted.loadBatch();
        // One load returns all four messages, in the order they were saved.
        assertEquals(java.util.Arrays.asList("a", "b", "c", "d"), messages(loaded));
        // Once loaded, the batch is not handed out again, yet its file still counts until
        // deleteBatch removes it.
        assertNull("taken off the queue", restarted.loadBatch());
        assertEquals("kept until deleted", 1, restarted.count());
        assertTrue(restarted.deleteBatch(loaded));
        assertEquals(0, restarted.count());
    }

    @Test
    public void managerKeepsOneStoragePerCompany() throws Exception {
        // The manager is a shared singleton keyed by company: company-b's batch is never returned
        // for company-a, and deleting company-a's batch leaves company-b's in place.
        StorageManager manager = StorageManager.getInstance();
        manager.saveBatch(RuntimeEnvironment.getApplication(), "company-a", batch("one"));
        manager.saveBatch(RuntimeEnvironment.getApplication(), "company-b", batch("two"));
        LogBatch a = manager.loadBatch(RuntimeEnvironment.getApplication(), "company-a");
        assertEquals(Collections.singletonList("one"), messages(a));
        assertTrue(manager.deleteBatch(RuntimeEnvironment.getApplication(), "company-a", a));
        assertNull(manager.loadBatch(RuntimeEnvironment.getApplication(), "company-a"));
        assertEquals(Collections.singletonList("two"),
                messages(manager.loadBatch(RuntimeEnvironment.getApplication(), "company-b")));
    }
}

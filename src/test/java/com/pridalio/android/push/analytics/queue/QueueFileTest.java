/*
 * Exercises QueueFile, a file-backed first-in first-out queue of byte arrays, using a 64-byte
 * file. One test checks that entries written past the end of the file come back in order after the
 * file is closed and opened again. The other checks that when the third constructor argument is
 * true, adding an entry that does not fit removes the oldest entries first.
 */
package com.pridalio.android.push.analytics.queue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QueueFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a payload whose length and fill value both identify it in the assertions.
     */
    private static byte[] bytes(int length, int value) {
        byte[] data = new byte[length];
        Arrays.fill(data, (byte) value);
        return data;
    }

    @Test
    public void entriesWrapAroundAndSurviveReopening() throws Exception {
        File file = folder.newFile("queue");
        QueueFile queue = new QueueFile(file, 64, false);
        queue.open();
        queue.add(bytes(20, 1));
        queue.add(bytes(10, 2));
        assertArrayEquals(bytes(20, 1), queue.poll());
        queue.add(bytes(20, 3)); // wraps past the end of the file
        queue.close();

        // A second QueueFile on the same file must rebuild the size and the order from the file
        // contents alone.
        QueueFile reopened = new QueueFile(file, 64, false);
        reopened.open();
        assertEquals(2, reopened.size());
        assertArrayEquals(bytes(10, 2), reopened.poll());
        assertArrayEquals(bytes(20, 3), reopened.poll());
        assertNull(reopened.poll());
    }

    @Test
    public void growableQueueEvictsOldestUntilTheNewEntryFits() throws Exception {
        QueueFile queue = new QueueFile(folder.newFile("queue"), 64, true);
        queue.open();
        queue.add(bytes(10, 1));
        queue.add(bytes(10, 2));
        queue.add(bytes(20, 3)); // only the oldest must go
        assertEquals(2, queue.size());
        assertArrayEquals(bytes(10, 2), queue.poll());

        queue.add(bytes(40, 4)); // no old entry can stay beside this one
        // Trace: after the poll only the 20-byte entry of value 3 remains, and adding 40 bytes
        // leaves a size of 1, so that entry was evicted as well.
        assertEquals(1, queue.size());
        assertArrayEquals(bytes(40, 4), queue.peek());
    }
}

/*
 * Stores batches of logs as serialized files named <batch UUID>.tlog in one directory. It keeps a
 * queue of those files sorted by path: the lowest name is loaded or evicted first, and the highest
 * name is the merge target. saveBatch writes a new file or appends a small batch to the last
 * queued file, then caps the queue at 100 files by deleting the first. loadBatch takes files off
 * the queue one at a time, and deleteBatch removes a file by batch id. The three batch methods
 * lock this instance so that queue changes and file writes do not interleave.
 */
package com.pridalio.android.logger.storage;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.pridalio.android.logger.LogBatch;
import com.pridalio.android.logger.LogData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.UUID;

class FileLogStorage implements LogStorage {

    private static final int MAX_FILE_COUNT = 100;
    /**
     * In bytes, 20 * 1024 = 20480; a merge needs both the last file's length and the batch
     * estimate below it.
     */
    private static final long MAX_FILE_SIZE = 20 * 1024; // 20 kb
    private static final String EXTENSION = ".tlog";

    private final File directory;
    private final LogFileQueue files;

    FileLogStorage(@NonNull final String path) {
        directory = new File(path);
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                System.out.println("Failed to create log storage directory.");
            }
        }
        // The queue starts from the .tlog files already in the directory, so batches saved before
        // a restart are loaded again; the check ignores case, so A.TLOG also matches.
        files = new LogFileQueue(new LogFileList(directory, new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(EXTENSION);
            }
        }));
    }

    private String filePath(@NonNull final UUID uuid) {
        return directory.getAbsolutePath() + File.separator + uuid.toString() + EXTENSION;
    }

    /**
     * Serializes every log into memory and returns the byte count, stream header included; on
     * failure it returns MAX_FILE_SIZE, which fails the strict check in saveBatch, so such a batch
     * always gets its own file.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    @VisibleForTesting
    static long estimateSize(@NonNull final LogBatch batch) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(outputStream);
            for (LogData log : batch) {
                objectOutputStream.writeObject(log);
            }
            return outputStream.toByteArray().length;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return MAX_FILE_SIZE;
    }

    @Override
    public LogBatch loadBatch() throws Exception {
        synchronized (this) {
            // Polling removes the file from the queue but leaves it on disk until deleteBatch.
            LogFile file = files.pollFirstFile();
            if (file != null && file.exists()) {
                // Strips the last extension, so name.tlog becomes name, which must parse as a
                // UUID.
                String filename = file.getName().replaceFirst("[.][^.]+$", "");
                try {
                    // The batch takes the file's UUID, so logs merged into this file from other
                    // batches come back under this one id.
                    return new LogBatch(UUID.fromString(filename), file.getLogs());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            // A missing file or unparsable name moves on to the next queued file; once the queue
            // is empty the result is null.
            return files.isEmpty() ? null : loadBatch();
        }
    }

    @Override
    public void saveBatch(@NonNull LogBatch batch) throws IOException {
        synchronized (this) {
            String path = filePath(batch.getId());
            LogFile file = new LogFile(path);
            // An existing file for this id is not rewritten, only queued again below.
            if (!file.exists()) {
                LogFile lastFile = files.peekLastFile();
                if (lastFile != null && lastFile.exists()
                        && lastFile.length() < MAX_FILE_SIZE
                        && estimateSize(batch) < MAX_FILE_SIZE) {
                    // Small batches are merged into the last file, which is already queued.
                    lastFile.appendLogs(batch, true);
                    return;
                } else {
                    file.appendLogs(batch, false);
                }
            }
            // Insertion re-sorts, so the file lands in path order, not necessarily at the end.
            files.insertLast(file);
            // Past 100 queued files, the lowest-named one is dropped and deleted from disk with
            // its logs.
            if (files.size() > MAX_FILE_COUNT) {
                LogFile removedFile = files.removeFirstFile();
                if (removedFile.exists() && !removedFile.delete()) {
                    System.out.println("Failed to delete file.");
                }
            }
        }
    }

    @Override
    public int count() {
        // Counts every directory entry, without the extension filter or the lock.
        final File[] files = directory.listFiles();
        return files == null ? 0 : files.length;
    }

    @Override
    public boolean deleteBatch(@NonNull LogBatch batch) {
        synchronized (this) {
            String path = filePath(batch.getId());
            // False when no file has this id, as for a batch that was merged into another file.
            return new LogFile(path).delete();
        }
    }
}

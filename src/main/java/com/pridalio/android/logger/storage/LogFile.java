/*
 * Represents one log file as a File that reads and writes LogData objects as a Java serialization
 * stream and keeps the read logs in memory. getLogs reads the whole file once, then serves the
 * cached list. appendLogs writes first and then updates that cache: it replaces the cache after an
 * overwrite and extends it only if it was already loaded. Appends continue the existing stream, so
 * a file holds one header followed by every object written to it.
 */
package com.pridalio.android.logger.storage;

import android.support.annotation.NonNull;

import com.pridalio.android.io.AppendingObjectOutputStream;
import com.pridalio.android.logger.LogData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

class LogFile extends File {
    private static final long serialVersionUID = -7494523098902618793L;
    /**
     * Null until getLogs first reads the file; after that it mirrors the file as long as every
     * write goes through appendLogs on this instance.
     */
    private List<LogData> mCachedLogs;

    LogFile(@NonNull final File file) {
        super(file.getAbsolutePath());
    }

    LogFile(@NonNull final String path) {
        super(path);
    }

    /**
     * Reads objects until the stream ends, so a file with only a header gives an empty list. A
     * zero-length file has no header, so the EOFException from the ObjectInputStream constructor
     * reaches the caller, as do FileNotFoundException and ClassNotFoundException.
     */
    @NonNull
    private List<LogData> readLogs() throws IOException, ClassNotFoundException {
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ObjectInputStream objectInputStream = null;

        List<LogData> logs = new ArrayList<>();

        try {
            fileInputStream = new FileInputStream(this);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            objectInputStream = new ObjectInputStream(bufferedInputStream);

            try {
                LogData log;
                while (true) {
                    // Any object that is not a LogData throws ClassCastException here.
                    log = (LogData) objectInputStream.readObject();
                    logs.add(log);
                }
            } catch (EOFException e) {
                // End of stream: all logs have been read.
            }
        } finally {
            // Streams close outermost first; a close failure is only printed and does not replace
            // the result or an exception already in flight.
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return logs;
    }

    private void writeLogs(@NonNull final List<LogData> logs, boolean append)
            throws IOException {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        ObjectOutputStream objectOutputStream = null;

        try {
            // A missing file, or a write without append, starts a fresh stream with its header and
            // truncates any old contents.
            if (exists() && append) {
                fileOutputStream = new FileOutputStream(this, true);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                // Appending to an existing stream needs a stream that does not write a new header.
                objectOutputStream = new AppendingObjectOutputStream(bufferedOutputStream);
            } else {
                fileOutputStream = new FileOutputStream(this, false);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                objectOutputStream = new ObjectOutputStream(bufferedOutputStream);
            }
            for (LogData log : logs) {
                objectOutputStream.writeObject(log);
            }
        } finally {
            // Closing the object stream flushes its data through the buffer to the file; the later
            // closes act on streams that are already closed.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @NonNull
    List<LogData> getLogs() throws IOException, ClassNotFoundException {
        // Later calls return the same list instance, so lists handed out earlier also see logs
        // added by appendLogs.
        if (mCachedLogs != null) {
            return mCachedLogs;
        }
        mCachedLogs = readLogs();
        return mCachedLogs;
    }

    /**
     * The write happens before the cache changes, so a failed write throws and leaves the cache as
     * it was. Appending to a file whose logs were never read leaves the cache empty, so that they
     * are read back from disk with the appended ones.
     */
    void appendLogs(@NonNull final List<LogData> logs, boolean append)
            throws IOException {
        writeLogs(logs, append);
        // Without append the file now holds exactly these logs, so the cache restarts from an
        // empty list.
        if (!append) {
            mCachedLogs = new ArrayList<>();
        }
        if (mCachedLogs != null) {
            mCachedLogs.addAll(logs);
        }
    }
}

/*
 * Lists the files of one directory that pass an optional name filter, as LogFile objects sorted by
 * file name. It exposes them as a read-only list whose contents are fixed at construction, so
 * later changes in the directory are not seen.
 */
package com.pridalio.android.logger.storage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("ALL")
class LogFileList extends AbstractList {
    private final List<LogFile> logFiles = new ArrayList<>();

    /**
     * With no filter, every entry of the directory is listed, subdirectories included.
     */
    private LogFileList(@NonNull final File directory) {
        this(directory, null);
    }

    LogFileList(@NonNull final File directory, @Nullable final FilenameFilter filter) {
        loadFiles(directory, filter);
        sortByName();
    }

    LogFileList(@NonNull final String path) {
        this(new File(path));
    }

    LogFileList(@NonNull final String path, @Nullable final FilenameFilter filter) {
        this(new File(path), filter);
    }

    private void sortByName() {
        if (isEmpty()) {
            return;
        }

        // Names are compared as plain strings, so the order is lexicographic and case-sensitive.
        Collections.sort(logFiles, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compare((File) o1, (File) o2);
            }

            public int compare(File file1, File file2) {
                return file1.getName().compareTo(file2.getName());
            }
        });
    }

    private void loadFiles(@NonNull final File directory, @Nullable final FilenameFilter filter) {
        // A missing, non-directory or unreadable path leaves the list empty instead of throwing.
        if (directory.exists()
                && directory.isDirectory()
                && directory.canRead()) {
            File[] files = filter != null ? directory.listFiles(filter) : directory.listFiles();
            for (File file : files) {
                logFiles.add(new LogFile(file));
            }
        }
    }

    /**
     * add and set come from AbstractList unchanged, so they throw UnsupportedOperationException.
     */
    @Override
    public Object get(int index) {
        return getFile(index);
    }

    @Override
    public int size() {
        return logFiles.size();
    }

    public LogFile getFile(int index) {
        return logFiles.get(index);
    }
}

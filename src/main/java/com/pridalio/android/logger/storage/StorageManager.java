/*
 * Gives callers one shared entry point to file log stores, one per company id, and runs every
 * load, save and delete in order on a single background thread. Each operation has a blocking
 * form, which waits on a Future and wraps a failure in LogStorageException. It also has a callback
 * form, which returns at once and reports on the executor thread. Stores are created on first use
 * and never removed from the map.
 */
package com.pridalio.android.logger.storage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.logger.LogBatch;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@SuppressWarnings("WeakerAccess")
public final class StorageManager {
    /**
     * With files dir /a and id c1 this gives /a/toast/logger/c1.
     */
    private static final String PATH_FORMAT = "%1$s/toast/logger/%2$s";

    public interface DeleteCallback {
        void onResult(boolean success);
    }

    public interface ErrorCallback {
        void onError(@Nullable IOException err);
    }

    public interface BatchCallback {
        void onResult(@Nullable LogBatch batch, @Nullable Exception err);
    }

    public static StorageManager getInstance() {
        // The holder class is initialised on the first call, which creates the instance once
        // without explicit locking.
        return Holder.instance;
    }

    private static class Holder {
        private static final StorageManager instance = new StorageManager();
    }

    private final Map<String, LogStorage> mStorages;
    /**
     * One thread runs queued tasks one at a time in submission order, so a save queued before a
     * load finishes first.
     */
    private final ExecutorService mExecutor;

    private StorageManager() {
        mStorages = new ConcurrentHashMap<>();
        mExecutor = Executors.newSingleThreadExecutor();
    }

    private static String buildStoragePath(@NonNull final Context context,
                                           @NonNull final String companyId) {
        return String.format(PATH_FORMAT, context.getFilesDir().getAbsolutePath(), companyId);
    }

    private LogStorage getStorage(@NonNull final Context context,
                                  @NonNull final String companyId) {
        synchronized (this) {
            // The lock makes check and put one step, so one id never gets two stores; the Context
            // of the first call fixes the path.
            if (!mStorages.containsKey(companyId)) {
                mStorages.put(companyId, new FileLogStorage(buildStoragePath(context, companyId)));
            }
            return mStorages.get(companyId);
        }
    }

    public LogBatch loadBatch(@NonNull final Context context,
                              @NonNull final String companyId)
            throws InterruptedException, LogStorageException {
        Future<LogBatch> future = mExecutor.submit(new Callable<LogBatch>() {
            @Override
            public LogBatch call() throws Exception {
                return getStorage(context, companyId).loadBatch();
            }
        });
        try {
            // Blocks until the task runs, so calling this from a callback on the executor thread
            // would wait on itself forever.
            return future.get();
        } catch (ExecutionException e) {
            // The storage's exception is the cause of the ExecutionException, which is passed on
            // as the cause.
            throw new LogStorageException(e);
        }
    }

    public void loadBatch(@NonNull final Context context,
                          @NonNull final String companyId,
                          @NonNull final BatchCallback batchCallback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogBatch batch = getStorage(context, companyId).loadBatch();
                    batchCallback.onResult(batch, null);
                } catch (Exception e) {
                    // Any exception is reported as (null, err); null with no error means no
                    // readable file was queued.
                    batchCallback.onResult(null, e);
                }
            }
        });
    }

    public void saveBatch(@NonNull final Context context,
                          @NonNull final String companyId,
                          @NonNull final LogBatch batch)
            throws InterruptedException, LogStorageException {
        Future<?> future = mExecutor.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                getStorage(context, companyId).saveBatch(batch);
                return null;
            }
        });
        try {
            // Waits for completion only; the null result is discarded.
            future.get();
        } catch (ExecutionException e) {
            throw new LogStorageException(e);
        }
    }

    public void saveBatch(@NonNull final Context context,
                          @NonNull final String companyId,
                          @NonNull final LogBatch batch,
                          @NonNull final ErrorCallback errorCallback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getStorage(context, companyId).saveBatch(batch);
                    // A null error reports success.
                    errorCallback.onError(null);
                } catch (IOException e) {
                    // Only IOException reaches the callback; a runtime exception ends the task
                    // without calling it.
                    errorCallback.onError(e);
                }
            }
        });
    }

    public void deleteBatch(@NonNull final Context context,
                            @NonNull final String companyId,
                            @NonNull final LogBatch batch,
                            @NonNull final DeleteCallback deleteCallback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // False when no file matched the batch id or it could not be deleted.
                boolean result = getStorage(context, companyId).deleteBatch(batch);
                deleteCallback.onResult(result);
            }
        });
    }

    public boolean deleteBatch(@NonNull final Context context,
                               @NonNull final String companyId,
                               @NonNull final LogBatch batch)
            throws InterruptedException, LogStorageException {
        Future<Boolean> future = mExecutor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A false result is returned through the Future, not thrown.
                return getStorage(context, companyId).deleteBatch(batch);
            }
        });
        try {
            return future.get();
        } catch (ExecutionException e) {
            throw new LogStorageException(e);
        }
    }
}

/*
 * Reads and deletes purchase records left in an existing SQLite file, and never creates that
 * file's schema. loadPurchases checks that the file exists, opens it through the helper, and turns
 * each complete row into a StoredPurchase. Each StoredPurchase pairs the row's sequence string
 * with a PurchaseData built from the row's data and signature columns. deleteBySeq removes rows by
 * that same sequence value, so a caller can load the records, handle each one, and then delete it
 * using getSeq().
 */
package com.pridalio.android.iap.onestore.purchase;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.ToastLog;
import com.pridalio.android.iap.onestore.client.api.PurchaseData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 이전 버전에서 사용하던 구매 정보 DB 파일.
 */
public class LegacyPurchaseDatabase extends SQLiteOpenHelper {
    private static final String TAG ="LegacyOneStoreDatabase";

    private static final String DATABASE_NAME = "nhn_iap_onestore" ;
    /**
     * The table and column names must match the existing file, because this helper never creates
     * the table.
     */
    private static final String TABLE_NAME = "nhn_iap_onestore_v17" ;
    private static final int DATABASE_VERSION = 1;
    private static final String COLUMN_PURCHASE_DATA = "purchaseData" ;
    private static final String COLUMN_SIGNATURE = "purchaseSignature" ;
    private static final String COLUMN_SEQ = "paymentSeq";

    private final Context context;

    /**
     * 생성자.
     *
     * @param context 컨텍스트
     */
    public LegacyPurchaseDatabase(@NonNull Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    private void logInfo(@Nullable String message) {
        ToastLog.i(TAG, message);
    }

    private void logDebug(@Nullable String message) {
        ToastLog.d(TAG, message);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        logInfo("[LegacyOneStoreDatabase] onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logInfo("[LegacyOneStoreDatabase] onUpgrade(" + oldVersion + ", " + newVersion + ")");
    }

    @Nullable
    public List<StoredPurchase> loadPurchases() {
        List<StoredPurchase> result = null;
        // Checked before opening because getReadableDatabase would otherwise create an empty file.
        final File databaseFile = context.getDatabasePath(DATABASE_NAME);
        if (databaseFile != null && databaseFile.exists()) {
            String strSQL = "SELECT * FROM " + TABLE_NAME;
            logDebug(String.format("QUERY=%s", strSQL));

            Cursor cursor = null;
            ArrayList<StoredPurchase> payments = new ArrayList<>();
            try {
                final SQLiteDatabase database = getReadableDatabase();
                if (database == null) {
                    return null;
                }

                cursor = database.rawQuery(strSQL, null);
                if (cursor == null) {
                    return null;
                }

                // A row is skipped rather than failing the load when a column is missing, when any
                // of the three values is null or empty, or when building PurchaseData throws
                // JSONException.
                while (cursor.moveToNext()) {
                    try {
                        final int indexPurchaseData = cursor.getColumnIndex(COLUMN_PURCHASE_DATA);
                        final int indexSeq = cursor.getColumnIndex(COLUMN_SEQ);
                        final int indexSignature = cursor.getColumnIndex(COLUMN_SIGNATURE);
                        if (indexPurchaseData == -1 || indexSeq == -1 || indexSignature == -1) {
                            continue;
                        }

                        final String findData = cursor.getString(indexPurchaseData);
                        final String findSeq = cursor.getString(indexSeq);
                        final String findSignature = cursor.getString(indexSignature);
                        if (TextUtils.isEmpty(findSeq)
                                || TextUtils.isEmpty(findData)
                                || TextUtils.isEmpty(findSignature)) {
                            continue;
                        }

                        final PurchaseData purchase = new PurchaseData(findData, findSignature);
                        final StoredPurchase payment = new StoredPurchase(findSeq, purchase);

                        payments.add(payment);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit, including the early null returns.
                if (cursor != null) {
                    cursor.close();
                }
            }

            result = payments;
        } else {
            logDebug("Database file not exists.");
        }
        return result;
    }

    /**
     * Binds seq as a parameter. Returns true once the statement runs, even if no row had that seq.
     * Returns false if no database is obtained or an SQLException is thrown, as happens when
     * getWritableDatabase has just created a file that has no table.
     */
    public boolean deleteBySeq(@NonNull String seq) {
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM").append(" ");
        sb.append(TABLE_NAME).append(" ");
        sb.append("WHERE ")
                .append(COLUMN_SEQ)
                .append("=")
                .append("?");

        String strSQL = sb.toString();
        logDebug(String.format("QUERY=%s", strSQL));

        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            if (database == null) {
                return false;
            }
            database.beginTransaction();
            database.execSQL(strSQL, new Object[]{seq});
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (database != null) {
                // Commits only if setTransactionSuccessful was reached; after an exception the
                // delete is rolled back.
                database.endTransaction();
            }
        }
        return true;
    }

    /**
     * Immutable pair of a row's sequence string and its parsed purchase; only code in this package
     * can construct one.
     */
    public static class StoredPurchase {
        @NonNull
        private final String seq;
        @NonNull
        private final PurchaseData purchase;

        StoredPurchase(@NonNull String seq, @NonNull PurchaseData purchase) {
            this.seq = seq;
            this.purchase = purchase;
        }

        public String getSeq() {
            return seq;
        }

        public PurchaseData getPurchase() {
            return purchase;
        }
    }
}

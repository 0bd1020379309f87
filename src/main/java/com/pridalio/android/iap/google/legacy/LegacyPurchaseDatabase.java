/*
 * Keeps a local SQLite log of purchases in one table of one database file. Each row holds a
 * payment sequence, receipt and signature text, plus item, user, market, status and time fields.
 * The helper's onCreate and onUpgrade only log, so the table exists only after createTable runs,
 * and insertPurchase, deletePurchase and queryPurchases all depend on that. queryPurchases reads
 * rows back as PurchaseRecord pairs of payment sequence and BillingPurchase, and dropTable removes
 * the table and then the whole file. Failures are printed and turned into -1, false or null rather
 * than thrown.
 */
package com.pridalio.android.iap.google.legacy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.pridalio.android.iap.google.billing.api.BillingPurchase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LegacyPurchaseDatabase extends SQLiteOpenHelper {

  private static final String TAG = "LegacyGoogleDatabase";

  /**
   * Kept so queryPurchases can find the database file without opening it.
   */
  private final Context context;

  private static final String DATABASE_NAME = "mobill.db";

  private static final String TABLE_NAME = "purchaseLog";

  /**
   * A file at a lower version makes SQLiteOpenHelper call onUpgrade, which only logs, so raising
   * this number changes no schema.
   */
  private static final int DATABASE_VERSION = 3;

  private static final String COLUMN_PRIMARY_KEY = "primarykey";

  private static final String COLUMN_PAYMENT_SEQ = "paymentseq";

  private static final String COLUMN_RECEIPT = "receipt";

  private static final String COLUMN_SIGNATURE = "signature";

  private static final String COLUMN_MARKET_ITEM_ID = "marketitemid";

  private static final String COLUMN_USER_IDENTIFIER = "useridentifier";

  private static final String COLUMN_MARKET_TYPE = "markettype";

  private static final String COLUMN_STATUS = "status";

  private static final String COLUMN_PURCHASE_TIME = "purchasetime";

  public LegacyPurchaseDatabase(@NonNull Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    this.context = context;
  }

  private void logInfo(@NonNull String message) {
    Log.i(TAG, message);
  }

  private void logDebug(@NonNull String message) {
    Log.d(TAG, message);
  }

  /**
   * Runs when getWritableDatabase or getReadableDatabase opens a file that did not exist yet. No
   * table is made here, so createTable has to follow before rows can be written or read.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    logInfo("[LegacyGoogleDatabase] onCreate");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    logInfo("[LegacyGoogleDatabase] onUpgrade(" + oldVersion + ", " + newVersion + ")");
  }

  /**
   * Returns the row id from insertOrThrow. It returns -1 when the database cannot be opened or the
   * insert throws, for example when createTable was never run and the table is missing.
   */
  public long insertPurchase(@NonNull  String paymentSeq, @NonNull  String receipt, @NonNull String signature,
                             @NonNull String marketItemID, @NonNull  String useridentifier, @NonNull String markettype,
                             @NonNull String status, @NonNull String purchasetime) {
    long ret;
    ContentValues values = new ContentValues();
    values.put(COLUMN_PAYMENT_SEQ, paymentSeq);
    values.put(COLUMN_RECEIPT, receipt);
    values.put(COLUMN_SIGNATURE, signature);
    values.put(COLUMN_MARKET_ITEM_ID, marketItemID);
    values.put(COLUMN_USER_IDENTIFIER, useridentifier);
    values.put(COLUMN_MARKET_TYPE, markettype);
    values.put(COLUMN_STATUS, status);
    values.put(COLUMN_PURCHASE_TIME, purchasetime);
    ret = -1;

    SQLiteDatabase database = null;
    try {
      database = getWritableDatabase();

      if (database == null) {
        return ret;
      }

      // endTransaction in finally commits only if setTransactionSuccessful was reached, so a
      // throwing insert is rolled back.
      database.beginTransaction();
      ret = database.insertOrThrow(TABLE_NAME, null, values);
      database.setTransactionSuccessful();

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (database != null) {
        database.endTransaction();
      }
    }
    return ret;
  }

  /**
   * Because of "if not exists", repeated calls are a no-op rather than an error. Returns false
   * when the database is unavailable or execSQL throws SQLException.
   */
  public boolean createTable() {
    StringBuilder sb = new StringBuilder();
    sb.append("create table if not exists").append(" ").append(TABLE_NAME);
    sb.append(" ").append("( ");
    sb.append(COLUMN_PRIMARY_KEY).append(" ").append("INTEGER").append(" ").append("PRIMARY KEY AUTOINCREMENT");
    sb.append(", ");
    sb.append(COLUMN_PAYMENT_SEQ).append(" ").append("varchar");
    sb.append(", ");
    sb.append(COLUMN_RECEIPT).append(" ").append("varchar");
    sb.append(", ");
    sb.append(COLUMN_SIGNATURE).append(" ").append("varchar");
    sb.append(", ");
    sb.append(COLUMN_MARKET_ITEM_ID).append(" ").append("varchar");
    sb.append(", ");
    sb.append(COLUMN_USER_IDENTIFIER).append(" ").append("varchar");
    sb.append(", ");
    sb.append(COLUMN_MARKET_TYPE).append(" ").append("varchar");
    sb.append(", ");
    sb.append(COLUMN_STATUS).append(" ").append("varchar");
    sb.append(", ");
    sb.append(COLUMN_PURCHASE_TIME).append(" ").append("INTEGER");
    sb.append(");");

    logDebug(String.format("QUERY=%s", sb.toString()));
    try {
      SQLiteDatabase database = getWritableDatabase();
      if (database == null) {
        return false;
      }
      database.execSQL(sb.toString());

    } catch (SQLException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Uses the context parameter rather than the field. The table is dropped on the open connection
   * first, then deleteDatabase removes the file; its result is ignored, so true only means the
   * drop did not throw.
   */
  public boolean dropTable(@NonNull Context context) {
    StringBuilder sb = new StringBuilder();
    sb.append("DROP TABLE IF EXISTS").append(" ").append(TABLE_NAME);

    logDebug(String.format("QUERY=%s", sb.toString()));
    try {
      SQLiteDatabase database = getWritableDatabase();
      if (database == null) {
        return false;
      }
      database.execSQL(sb.toString());
      context.deleteDatabase(DATABASE_NAME);

    } catch (SQLException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * True means the DELETE ran without an SQLException, not that a row matched. execSQL reports no
   * count, so an unknown payment sequence also gives true.
   */
  public boolean deletePurchase(@NonNull String  paymentSeq) {
    StringBuilder sb = new StringBuilder();
    sb.append("DELETE FROM").append(" ");
    sb.append(TABLE_NAME).append(" ");
    // The payment sequence is bound as an argument rather than concatenated into the statement
    sb.append("WHERE ").append(COLUMN_PAYMENT_SEQ).append("=").append("?");

    logDebug(String.format("QUERY=%s", sb.toString()));
    boolean ret = false;
    SQLiteDatabase database = null;
    try {
      database = getWritableDatabase();
      if(database == null){
        return ret;
      }
      database.beginTransaction();
      database.execSQL(sb.toString(), new Object[] {paymentSeq});
      database.setTransactionSuccessful();
      ret = true;

    } catch (SQLException e) {
      e.printStackTrace();
    }finally {
      if (database != null) {
        database.endTransaction();
      }
    }
    return ret;
  }

  /**
   * Returns null when the file is missing or no database or cursor is obtained; otherwise it
   * returns a list, which may be empty. An SQLiteException during the scan still returns the rows
   * gathered so far.
   */
  @Nullable
  public List<PurchaseRecord> queryPurchases() {
    // Checking the file first keeps getReadableDatabase from creating an empty database just to
    // read it.
    File database = context.getDatabasePath(DATABASE_NAME);
    if (database == null || !database.exists()) {
      Log.d(TAG, "Database file not exists.");
      return null;
    }

    final String query = "SELECT * FROM " + TABLE_NAME;
    logDebug(String.format("QUERY=%s", query));

    List<PurchaseRecord> purchases = new ArrayList<>();

    Cursor cursor = null;
    try {
      SQLiteDatabase db = getReadableDatabase();
      if (db == null) {
        return null;
      }

      cursor = db.rawQuery(query, null);
      if (cursor == null) {
        return null;
      }

      while (cursor.moveToNext()) {
        // A JSONException from the BillingPurchase constructor skips only that row, and the loop
        // goes on.
        try {
          int receiptIndex = cursor.getColumnIndex(COLUMN_RECEIPT);
          int paymentSeqIndex = cursor.getColumnIndex(COLUMN_PAYMENT_SEQ);
          int signatureIndex = cursor.getColumnIndex(COLUMN_SIGNATURE);
          // A -1 index means the column is absent from the result, and the row is skipped.
          if (receiptIndex == -1 || paymentSeqIndex == -1 || signatureIndex == -1) {
            continue;
          }

          String paymentSeq = cursor.getString(paymentSeqIndex);
          String receipt = cursor.getString(receiptIndex);
          String signature = cursor.getString(signatureIndex);

          // Rows missing any of the three values are dropped. For example, paymentSeq "p1" with an
          // empty receipt yields no record.
          if (!TextUtils.isEmpty(paymentSeq) && !TextUtils.isEmpty(receipt) && !TextUtils.isEmpty(signature)) {
            BillingPurchase purchase = new BillingPurchase(receipt, signature);
            purchases.add(new PurchaseRecord(paymentSeq, purchase));
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } catch (SQLiteException e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return purchases;
  }

  /**
   * Pairs a stored payment sequence with the BillingPurchase rebuilt from its receipt and
   * signature. Only code in this package can construct it.
   */
  public static class PurchaseRecord {

    @NonNull
    private final String paymentSeq;

    @NonNull
    private final BillingPurchase receipt;

    PurchaseRecord(@NonNull String paymentSeq, @NonNull BillingPurchase receipt) {
      this.paymentSeq = paymentSeq;
      this.receipt = receipt;
    }

    public String getPaymentSeq() {
      return paymentSeq;
    }

    public BillingPurchase getReceipt() {
      return receipt;
    }
  }

}

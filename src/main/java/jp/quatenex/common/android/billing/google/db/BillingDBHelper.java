/*
 * SQLite store for Google purchases whose server confirm or consume is still pending, with one row
 * per order id in the google_purchase table of billing_pref.db. insertOrUpdate writes rows,
 * selectAll and selectByProductId read them back as PurchaseDbData, and deleteByOrderId removes
 * them. deleteTable empties everything by dropping and recreating the table. Each public data
 * method is synchronized on the helper instance and opens and closes its own database handle.
 * Values enter WHERE clauses as quoted literals built by escape, not as bind arguments.
 */
package jp.quatenex.common.android.billing.google.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.google.model.ConfirmInfoGoogleV3;
import jp.quatenex.common.android.billing.google.model.PurchaseDbData;

public final class BillingDBHelper extends SQLiteOpenHelper {
	private static final String BILLING_DB = "billing_pref.db";
	private static final String GOOGLE_PURCHASE_TABLE = "google_purchase";

	/**
	 * Raising this version makes onUpgrade drop and recreate the table, discarding every stored
	 * row.
	 */
	static private final int BILLING_DB_VER = 2;
	
	private static BillingLog log = new BillingLog("billing_plugin_google");

	public BillingDBHelper(Context context) {
		super(context, BILLING_DB, null, BILLING_DB_VER);
	}

	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	/**
	 * Called when the stored version is below BILLING_DB_VER. No row is migrated; the table is
	 * rebuilt empty.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		log.debug("drop table!!");
		String sql = "DROP TABLE IF EXISTS " + GOOGLE_PURCHASE_TABLE;
        db.execSQL( sql);
        
        createTable(db);
	}
	
	/**
	 * A SQLiteException from drop or create is caught without logging. The handle is closed in
	 * every case by the finally block.
	 */
	public synchronized void deleteTable() {
		
		SQLiteDatabase db = null;

		try {
			db = getWritableDatabase();
			dropTable(db);
			
			createTable(db);
			
		} catch (SQLiteException e) {
			 
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Looks for an existing row with the same order id. If one is found, only purchase_step is
	 * updated, and the other columns, purchase time included, keep their first values. Otherwise a
	 * full row is inserted.
	 */
	public synchronized void insertOrUpdate(PurchaseDbData data) {

		ConfirmInfoGoogleV3 ci = data.ci;
		int purchaseStep = data.purchaseStep;
		
		// Example: order id a'b gives the clause order_id='a''b'.
		String selection = String.format("%s='%s'", BillingPrefColumns.COL_ORDER_ID, escape(ci.nhnOrderId));

		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = getWritableDatabase();
			c = db.query(GOOGLE_PURCHASE_TABLE, new String[] { BillingPrefColumns.COL_ORDER_ID }, selection, null, null, null, null);
		} catch (Exception e) {
			log.error("insertOrUpdate query error ", e);
			return;
		}

		if (c != null && c.getCount() > 0) {

			ContentValues values = new ContentValues();
			values.put(BillingPrefColumns.COL_PURCHASE_STEP, purchaseStep);

			db.update(GOOGLE_PURCHASE_TABLE, values, selection, null);

		} else {

			ContentValues values = new ContentValues();
			values.put(BillingPrefColumns.COL_ORDER_ID, ci.nhnOrderId);
			values.put(BillingPrefColumns.COL_PRODUCT_ID, ci.productId);
			values.put(BillingPrefColumns.COL_USER_ID, ci.userId);
			values.put(BillingPrefColumns.COL_CONFIRM_URL, ci.url);
			values.put(BillingPrefColumns.COL_SIGNED_DATA, ci.signedData);
			values.put(BillingPrefColumns.COL_SIGNATURE, ci.signature);
			values.put(BillingPrefColumns.COL_PURCHASE_TOKEN, ci.purchaseToken);
			values.put(BillingPrefColumns.COL_IAB_VERSION, ci.iabVersion);
			// The flag is stored as 1 or 0, and selectQuery reads any nonzero value back as true.
			values.put(BillingPrefColumns.COL_CONSUMABLE, (ci.consumable ? 1 : 0));
			values.put(BillingPrefColumns.COL_PURCHASE_STEP, purchaseStep);
			// This insert time is what FailLogRestoreAsyncTask compares against
			// GoogleConfig.logDeleteTime when it decides whether a failed row is old.
			values.put(BillingPrefColumns.COL_PURCHASE_TIME, System.currentTimeMillis());
			
			try {
				// order_id is the primary key, so a conflicting insert throws. The error is logged
				// and not rethrown.
				db.insertOrThrow(GOOGLE_PURCHASE_TABLE, null, values);
			} catch (Exception e) {
				log.error("insertOrUpdate insert", e);
			}
		}

		if (c != null) {
			c.close();
		}

		if (db != null) {
			db.close();
		}
	}

	/**
	 * Deleting an order id that has no row removes nothing and raises no error.
	 */
	public synchronized void deleteByOrderId(String nhnOrderId) {

		SQLiteDatabase db = null;

		try {
			db = getWritableDatabase();

			String selection = String.format("%s='%s'", BillingPrefColumns.COL_ORDER_ID, escape(nhnOrderId));
			db.delete(GOOGLE_PURCHASE_TABLE, selection, null);

		} catch (SQLiteException e) {
			log.error("deleteByOrderId", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Several rows can match, because only order_id is unique.
	 */
	public synchronized ArrayList<PurchaseDbData> selectByProductId(String productId) {
		
		String selection = String.format("%s='%s'",
				BillingPrefColumns.COL_PRODUCT_ID, escape(productId));
		
		return selectQuery(selection);
	}

	public synchronized ArrayList<PurchaseDbData> selectAll() {
		return selectQuery(null);
	}
	
	/**
	 * A null selection returns every row. A query error returns the empty list, so callers cannot
	 * tell an error from an empty table.
	 */
	public synchronized ArrayList<PurchaseDbData> selectQuery(String selection) {
		
		ArrayList<PurchaseDbData> purchaseList = new ArrayList<PurchaseDbData>();
		SQLiteDatabase db;
		Cursor c;
			
		try {
			db = getWritableDatabase();
			c = db.query(GOOGLE_PURCHASE_TABLE, BillingPrefColumns.PROJECTION_ALL, selection, null, null, null, null);
		} catch (SQLiteException e) {
			log.error("selectQuery", e);
			return purchaseList;
		}
		
		if(c == null) {
			if (db != null)
				db.close();
			
			return purchaseList;
		}
		
		// Indexes are resolved once by column name and then reused for every row of the cursor.
		int nhnOrderIdIndex = c.getColumnIndex(BillingPrefColumns.COL_ORDER_ID);
		int productIdIndex = c.getColumnIndex(BillingPrefColumns.COL_PRODUCT_ID);
		int userIdIndex = c.getColumnIndex(BillingPrefColumns.COL_USER_ID);
		int purchaseStepIndex = c.getColumnIndex(BillingPrefColumns.COL_PURCHASE_STEP);
		int urlIndex = c.getColumnIndex(BillingPrefColumns.COL_CONFIRM_URL);
		int signedDataIndex = c.getColumnIndex(BillingPrefColumns.COL_SIGNED_DATA);
		int signatureIndex = c.getColumnIndex(BillingPrefColumns.COL_SIGNATURE);
		int iabVersionIndex = c.getColumnIndex(BillingPrefColumns.COL_IAB_VERSION);
		int purchaseTokenIndex = c.getColumnIndex(BillingPrefColumns.COL_PURCHASE_TOKEN);
		int consumableIndex = c.getColumnIndex(BillingPrefColumns.COL_CONSUMABLE);
		int timeIndex = c.getColumnIndex(BillingPrefColumns.COL_PURCHASE_TIME);

		while(c.moveToNext()) {
			
			String nhnOrderId = c.getString(nhnOrderIdIndex);
			String productId = c.getString(productIdIndex);
			String userId = c.getString(userIdIndex);
			String url = c.getString(urlIndex);
			String signedData = c.getString(signedDataIndex);
			String signature = c.getString(signatureIndex);
			// The table has no PG column, so every row is rebuilt as a Google purchase.
			PG pg = PG.GOOGLE;
			String iabVersion = c.getString(iabVersionIndex);
			String purchaseToken = c.getString(purchaseTokenIndex);
			boolean consumable = c.getInt(consumableIndex) != 0;
			int purchaseStep = c.getInt(purchaseStepIndex);
			long purchaseTime = c.getLong(timeIndex);
			
			ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(url, nhnOrderId, userId, signedData, signature, pg, iabVersion, productId, purchaseToken, consumable);
			
			PurchaseDbData selectData = new PurchaseDbData(ci, purchaseStep, purchaseTime);

			purchaseList.add(selectData);
		}
			
		c.close();
		db.close();
		
		return purchaseList;
	}
	
	// doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escape(String value) {
		// String.valueOf turns null into the text null, so a null value matches the literal 'null'
		// rather than SQL NULL.
		return String.valueOf(value).replace("'", "''");
	}
	
	private void createTable(SQLiteDatabase db){
		
		// Under SQLite type-affinity rules, neither STRING nor LONG names a text or integer type,
		// so those columns get NUMERIC affinity.
		String sql = "CREATE TABLE "
			+ GOOGLE_PURCHASE_TABLE
			+ " ("
			+ BillingPrefColumns.COL_ORDER_ID       + " STRING PRIMARY KEY,"
			+ BillingPrefColumns.COL_PRODUCT_ID     + " STRING,"
			+ BillingPrefColumns.COL_USER_ID        + " STRING,"
			+ BillingPrefColumns.COL_CONFIRM_URL    + " STRING,"
			+ BillingPrefColumns.COL_SIGNED_DATA    + " STRING,"
			+ BillingPrefColumns.COL_SIGNATURE      + " STRING,"
			+ BillingPrefColumns.COL_PURCHASE_TOKEN + " STRING,"
			+ BillingPrefColumns.COL_IAB_VERSION    + " STRING,"
			+ BillingPrefColumns.COL_CONSUMABLE     + " INTEGER,"
			+ BillingPrefColumns.COL_PURCHASE_STEP  + " INTEGER,"
			+ BillingPrefColumns.COL_PURCHASE_TIME + " LONG"
			+ ");";
        db.execSQL(sql);
	}
	
	private void dropTable(SQLiteDatabase db){
		
		String sql = "DROP TABLE IF EXISTS " + GOOGLE_PURCHASE_TABLE;
		log.debug(sql);
        db.execSQL(sql);
	}

	/**
	 * google_purchase table columns
	 */
	private static final class BillingPrefColumns implements BaseColumns {
		public static final String COL_ORDER_ID = "order_id";
		public static final String COL_PRODUCT_ID = "product_id";
		public static final String COL_USER_ID = "user_id";
		public static final String COL_CONFIRM_URL = "confirm_url";
		public static final String COL_SIGNED_DATA = "signed_data";
		public static final String COL_SIGNATURE = "signature";
		public static final String COL_PURCHASE_TOKEN = "token";
		public static final String COL_IAB_VERSION = "iab_version";
		public static final String COL_CONSUMABLE = "consumable";
		public static final String COL_PURCHASE_STEP = "purchase_step";
		public static final String COL_PURCHASE_TIME = "purchase_time";

		public static final String[] PROJECTION_ALL = { COL_ORDER_ID, COL_PRODUCT_ID, 
			COL_USER_ID, COL_CONFIRM_URL, COL_SIGNED_DATA, COL_SIGNATURE, COL_PURCHASE_TOKEN, 
			COL_IAB_VERSION, COL_CONSUMABLE, COL_PURCHASE_STEP, COL_PURCHASE_TIME};
	}
	
	public static class PurchasePrefData {
	    public long notiId;
	    public String notiJsonData;
	    public long notiReadTimestamp;
	    
	    public PurchasePrefData() {
		}
	    
	    public PurchasePrefData(long notiId, String notiJsonData, long notiReadTimestamp) {
		    this.notiId = notiId;
		    this.notiJsonData = notiJsonData;
		    this.notiReadTimestamp = notiReadTimestamp;
		}
	}
}

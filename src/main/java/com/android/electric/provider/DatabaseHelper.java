package com.android.electric.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.android.electric.util.CommonUtil;
import com.android.electric.util.Constants;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";

	private Context mContext = null;
  
	// database info
   private static final String DATABASE_NAME = "electric.db";
   private static final int DATABASE_VERSION = 1;
   
   public DatabaseHelper(Context context) {
       // Raising DATABASE_VERSION makes onUpgrade drop every table in Constants.ALL_TABLE_NAME and
       // rebuild from database.sql, so all stored rows are lost.
       super(context, DATABASE_NAME, null, DATABASE_VERSION);
       mContext = context;
   }

   // Creates the data repository. This is called when the provider attempts to open the
   // repository and SQLite reports that it doesn't exist.
   @Override
   public void onCreate(SQLiteDatabase db) {
	   
	   // A null result means no statements, and no tables are created.
	   String []sqls = CommonUtil.generateSql(mContext, Constants.DATABASE_SCRIPT_FILENAME);
	   
	   Log.d(TAG, "===DatabaseHelper===onCreate===");
	   
	   if (sqls != null) {
		   int size = sqls.length;
		   
		   String strSql = "";

		   // One try wraps the whole loop, so the first failing statement stops the rest; strSql
		   // keeps that statement for the log. The error is thrown on, so the creation is rolled
		   // back and tried again at the next open.
		   try {
			   for (int i = 0; i < size; i++) {
					strSql = sqls[i];
					
					db.execSQL(sqls[i]);
					
					Log.d(TAG, "==sql:" + sqls[i]);
				}
			   
		   }
		   catch(Exception ex) 
		   {
			   ex.printStackTrace();
			   
			   Log.d(TAG, "DatabaseHelper===onCreate===Exception==sql:" + strSql);
			   
			   Log.d(TAG, "DatabaseHelper===onCreate===Exception==:" + ex.getMessage());
			   
			   throw new SQLException(ex.getMessage(), ex);
		   }
			  
		}
   }
   
   /**
    * Runs the statements from initdata.sql; the first failure ends the loop and later rows are not
    * inserted.
    */
   private void initData(SQLiteDatabase db)
   {
	   String []sqls = CommonUtil.generateSql(mContext, Constants.DATABASE_INIT_FILENAME);
	   
	   if (sqls != null) {
		   int size = sqls.length;
		   
		   try {
			   for (int i = 0; i < size; i++) {
					db.execSQL(sqls[i]);   
				}
			   
		   }
		   catch(Exception ex) 
		   {
			   Log.d(TAG, "error:" + ex.getMessage().toString());
		   }
			  
		}
   }

   // The database is upgraded by destroying the existing data.
   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

       // Kills the tables and existing data
	   int length = Constants.ALL_TABLE_NAME.length;
	   
	   // Only tables named in Constants.ALL_TABLE_NAME are dropped before onCreate runs
	   // database.sql again.
	   for (int i = 0; i < length; i++) {
		   db.execSQL("DROP TABLE IF EXISTS " + Constants.ALL_TABLE_NAME[i]);
	   }

       // Recreates the database
       onCreate(db);
   }
}

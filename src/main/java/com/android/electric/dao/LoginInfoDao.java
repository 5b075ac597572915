/*
 * Stores and reads saved login entries (server, port, username, password). Writes go through the
 * content resolver at Electric.LoginInfo.CONTENT_URI, while the lookups open the DatabaseHelper
 * database and run raw SQL on table LoginInfo. Add ties the two together: it first looks the
 * server up with serverIsExist, then either updates the found row by _id or inserts a new one, so
 * saving through Add keeps one entry per server value. Every read method closes its cursor before
 * returning and hands back column values as strings.
 */
package com.android.electric.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.android.electric.provider.DatabaseHelper;
import com.android.electric.provider.Electric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginInfoDao {
    private static final String FIELD_LIST = "";
    private static Uri mUri = Electric.LoginInfo.CONTENT_URI;
    private DatabaseHelper dbHelper = null;

    private ContentResolver mContentResolver = null;

    public LoginInfoDao(Context context) {
        mContentResolver = context.getContentResolver();
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Update-or-insert keyed on the server entry of values. Example: if server "hostA" is stored
     * with _id 3, values gets _id 3 and Update runs with where "_id=?" and argument "3", returning
     * true when at least one row changed; if it is not stored, insert runs and only a thrown
     * exception makes the result false.
     */
    public boolean Add(ContentValues values) {
        boolean flag = true;
        String strServer = values.getAsString("server");
        int intId = serverIsExist(strServer);
        if (intId > 0) {
            values.put("_id", intId);
            int intCount = Update(values, "_id=?", new String[] { "" + intId });
            flag = (intCount > 0);
        } else {
            try {
                mContentResolver.insert(mUri, values);
            } catch (Exception e) {
                flag = false;
            }
        }
        return flag;
    }

    public int Delete(String where, String[] whereArgs) {
        return mContentResolver.delete(mUri, where, whereArgs);
    }

    public int Update(ContentValues values, String where, String[] whereArgs) {
        return mContentResolver.update(mUri, values, where, whereArgs);
    }

    /**
     * Unlike the other methods, the target uri comes from the caller rather than mUri, and the
     * caller must close the returned cursor.
     */
    public Cursor Query(Uri uri, String[] projection, String where, String[] whereArgs, String orderBy) {
        return mContentResolver.query(uri, projection, where, whereArgs, orderBy);
    }

    /**
     * 判断server是否已存在
     *
     * @param server 地址
     * @return 如果已存在就返回相应的_id，否则返回0
     */
    private int serverIsExist(String server) {
        // 0 doubles as "not found", so Add treats only a positive _id as an existing row; when
        // several rows share the server, the first row the cursor returns wins.
        int intRowIndex = 0;
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        String strWhere = " WHERE server=?";
        // String.valueOf turns a null server into the text "null", so a null argument matches rows
        // stored with that text rather than rows whose server is SQL NULL.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT _id,server FROM LoginInfo " + strWhere,
                new String[] { String.valueOf(server) });
        if (cursor.moveToNext()) {
            int intRow = cursor.getColumnIndex("_id");
            intRowIndex = cursor.getInt(intRow);
        }
        // A failure while closing is swallowed so the found _id is still returned.
        try {
            cursor.close();
        } catch (Exception e) {
        }
        return intRowIndex;
    }

    /**
     * 获取所有的登录信息
     *
     */
    public List<Map<String, String>> getAllLoginInfo() {
        // Builds one map per row keyed by column name, with _id and port given in string form. An
        // empty table gives an empty list, and with no ORDER BY the row order is whatever SQLite
        // returns.
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("_id,");
        sql.append("server,");
        sql.append("port,");
        sql.append("username,");
        sql.append("password ");
        sql.append("from LoginInfo ");
        Cursor cursor = sqLiteDatabase.rawQuery(sql.toString(), null);
        List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
        while (cursor.moveToNext()) {
            int intId = cursor.getColumnIndex("_id");
            int intServer = cursor.getColumnIndex("server");
            int intPort = cursor.getColumnIndex("port");
            int intUserName = cursor.getColumnIndex("username");
            int intPassword = cursor.getColumnIndex("password");
            Map<String, String> map = new HashMap<String, String>();
            map.put("_id", cursor.getString(intId));
            map.put("server", cursor.getString(intServer));
            map.put("port", cursor.getString(intPort));
            map.put("username", cursor.getString(intUserName));
            map.put("password", cursor.getString(intPassword));
            listMap.add(map);
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        return listMap;
    }

    /**
     * 根据服务器地址获取对应的登录信息
     *
     * @param server 服务器地址
     */

    public Map<String, String> getLoginInfoByServer(String server) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        String strWhere = " Where server=?";
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT _id,server,port,username,password from LoginInfo " + strWhere,
                new String[] { String.valueOf(server) });
        // Stays null when no row matches, which is how a caller can tell a missing server; with
        // several matches only the first is mapped.
        Map<String, String> map = null;
        if (cursor.moveToNext()) {
            int intId = cursor.getColumnIndex("_id");
            int intServer = cursor.getColumnIndex("server");
            int intPort = cursor.getColumnIndex("port");
            int intUserName = cursor.getColumnIndex("username");
            int intPassword = cursor.getColumnIndex("password");
            map = new HashMap<String, String>();
            map.put("_id", cursor.getString(intId));
            map.put("server", cursor.getString(intServer));
            map.put("port", cursor.getString(intPort));
            map.put("username", cursor.getString(intUserName));
            map.put("password", cursor.getString(intPassword));
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * 获取所有的服务器地址
     *
     */
    public ArrayList<String> getAllServer() {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("_id,");
        sql.append("server ");
        sql.append("from LoginInfo ");
        Cursor cursor = sqLiteDatabase.rawQuery(sql.toString(), null);
        // Only the server column is read into the list, one string per row, so repeated server
        // values would repeat here.
        ArrayList<String> listServer = new ArrayList<String>();
        while (cursor.moveToNext()) {
            int intServer = cursor.getColumnIndex("server");
            listServer.add(cursor.getString(intServer));
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        return listServer;
    }
}

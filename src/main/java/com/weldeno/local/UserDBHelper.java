/*
 * Keeps saved login accounts in the SQLite table "users", one row per user_id. Each static method
 * opens its own helper, runs one statement and closes the helper again, so no connection outlives
 * a call. toValues stamps every add and update with nextTime, and query sorts by that time and
 * then rowid, both descending. The account written most recently therefore comes first in
 * getUsers.
 */
package com.weldeno.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldeno.moduel.login.LoginUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved login accounts; the list is newest (last added or updated) first.
 */
public class UserDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "muu_users.db";
    private static final String TABLE = "users";
    /**
     * Last stamp handed out by nextTime; it is shared by all writes in the process and starts at
     * 0.
     */
    private static long lastTime;

    /**
     * Private: callers reach the database only through the static methods.
     */
    private UserDBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // user_id is the primary key, so a second addUser with the same id makes insert return -1
        // and the existing row stays.
        db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT PRIMARY KEY, user_name TEXT, alias TEXT,"
                + " type INTEGER, passwd TEXT, login_count INTEGER, auto_token TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null when no row has this id.
     */
    public static LoginUserInfo getUser(Context context, String userId) {
        List<LoginUserInfo> users = query(context, "user_id = ?", new String[]{userId});
        return users.isEmpty() ? null : users.get(0);
    }

    public static List<LoginUserInfo> getUsers(Context context) {
        return query(context, null, null);
    }

    /**
     * user_id is put only here; toValues leaves it out, so updateUser can never change a row's
     * key.
     */
    public static void addUser(Context context, LoginUserInfo user) {
        ContentValues values = toValues(user);
        values.put("user_id", user.userId);
        UserDBHelper helper = new UserDBHelper(context);
        try {
            helper.getWritableDatabase().insert(TABLE, null, values);
        } finally {
            helper.close();
        }
    }

    /**
     * Matches by user_id and inserts nothing when no row matches; AccountUpdateDialog.saveUser
     * checks getUser first for that reason.
     */
    public static void updateUser(Context context, LoginUserInfo user) {
        UserDBHelper helper = new UserDBHelper(context);
        try {
            helper.getWritableDatabase().update(TABLE, toValues(user), "user_id = ?", new String[]{user.userId});
        } finally {
            helper.close();
        }
    }

    /**
     * Matches by user_name, not user_id, so every row with that name is removed.
     */
    public static void deleteUser(Context context, String userName) {
        UserDBHelper helper = new UserDBHelper(context);
        try {
            helper.getWritableDatabase().delete(TABLE, "user_name = ?", new String[]{userName});
        } finally {
            helper.close();
        }
    }

    /**
     * A null selection returns all rows; the time column is used for ordering but not read back
     * into LoginUserInfo.
     */
    private static List<LoginUserInfo> query(Context context, String selection, String[] args) {
        List<LoginUserInfo> users = new ArrayList<LoginUserInfo>();
        UserDBHelper helper = new UserDBHelper(context);
        try {
            // rowid DESC breaks ties when two rows carry the same time, keeping the later insert
            // first.
            Cursor c = helper.getReadableDatabase().query(TABLE, null, selection, args,
                    null, null, "time DESC, rowid DESC");
            while (c.moveToNext()) {
                LoginUserInfo user = new LoginUserInfo();
                user.userId = c.getString(c.getColumnIndexOrThrow("user_id"));
                user.userName = c.getString(c.getColumnIndexOrThrow("user_name"));
                user.alias = c.getString(c.getColumnIndexOrThrow("alias"));
                user.type = c.getInt(c.getColumnIndexOrThrow("type"));
                user.passwd = c.getString(c.getColumnIndexOrThrow("passwd"));
                user.loginCount = c.getInt(c.getColumnIndexOrThrow("login_count"));
                user.autoToken = c.getString(c.getColumnIndexOrThrow("auto_token"));
                users.add(user);
            }
            c.close();
        } finally {
            helper.close();
        }
        return users;
    }

    private static ContentValues toValues(LoginUserInfo user) {
        ContentValues values = new ContentValues();
        values.put("user_name", user.userName);
        values.put("alias", user.alias);
        values.put("type", user.type);
        values.put("passwd", user.passwd);
        values.put("login_count", user.loginCount);
        values.put("auto_token", user.autoToken);
        // Every add or update gets a new stamp, which moves that account to the front of getUsers.
        values.put("time", nextTime());
        return values;
    }

    /**
     * The current time, but always above the last value given, so two writes in one ms keep their order.
     */
    private static synchronized long nextTime() {
        // Example: lastTime is 1000 and the clock reads 1000, so the stamp becomes 1001; a second
        // call in that same ms gives 1002; once the clock reaches 1005 the stamp is 1005. The
        // method is synchronized, so two threads cannot receive the same value.
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }
}

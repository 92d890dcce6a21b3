/*
 * Stores the login history in the login_history table, one row per account. getAll reads the rows
 * newest first. save replaces an account's row, and updatePwd changes only its password. Each call
 * opens a database and closes it before returning.
 */
package com.daldara.game.sdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldara.game.sdk.data.bean.LoginHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved logins, table login_history of ManageDatabase; one row an account.
 */
public class LoginHistoryService {

    private static final String TABLE = "login_history";
    private final ManageDatabase database;

    public LoginHistoryService(Context context) {
        // Each service opens its own helper.
        database = new ManageDatabase(context);
    }

    /**
     * Newest login first.
     */
    public List<LoginHistory> getAll() {
        List<LoginHistory> list = new ArrayList<>();
        // Try-with-resources closes the cursor and then the database, even when reading throws.
        try (SQLiteDatabase db = database.getReadableDatabase();
             Cursor cursor = db.query(TABLE, new String[]{"account", "password", "uid", "game_name", "last_login_time"},
                     null, null, null, null, "CAST(last_login_time AS INTEGER) DESC, id DESC")) {
            while (cursor.moveToNext()) {
                // The column indexes follow the projection order, which must match the order of
                // the LoginHistory constructor's arguments.
                list.add(new LoginHistory(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        }
        return list;
    }

    /**
     * Replaces the account's row with this login.
     */
    public void save(LoginHistory history) {
        ContentValues values = new ContentValues();
        values.put("uid", history.getUid());
        values.put("account", history.getAccount());
        values.put("password", history.getPassword());
        values.put("game_name", history.getGameName());
        values.put("last_login_time", history.getLastLoginTime());
        try (SQLiteDatabase db = database.getWritableDatabase()) {
            // The delete and the insert commit together, so an account keeps at most one row. If
            // either throws, endTransaction rolls both back.
            db.beginTransaction();
            try {
                db.delete(TABLE, "account = ?", new String[]{history.getAccount()});
                db.insert(TABLE, null, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void updatePwd(String account, String password) {
        ContentValues values = new ContentValues();
        values.put("password", password);
        try (SQLiteDatabase db = database.getWritableDatabase()) {
            // An account with no row is left unchanged.
            db.update(TABLE, values, "account = ?", new String[]{account});
        }
    }
}

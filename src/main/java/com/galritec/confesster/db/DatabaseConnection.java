package com.galritec.confesster.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * One shared database connection. open and close come in pairs from several threads, so both are
 * synchronized and counted: the database closes only when the last open is closed.
 */
public class DatabaseConnection {

    private static DatabaseConnection sInstance;

    private final DatabaseHelper mHelper;
    private SQLiteDatabase mDatabase;
    private int mOpenCount;

    private DatabaseConnection(Context context) {
        mHelper = new DatabaseHelper(context);
    }

    /**
     * Called once by the Application with its context.
     */
    public static synchronized void initializeInstance(Context context) {
        sInstance = new DatabaseConnection(context);
    }

    public static synchronized DatabaseConnection instance() {
        if (sInstance == null) {
            throw new IllegalStateException(DatabaseConnection.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return sInstance;
    }

    public synchronized SQLiteDatabase open() {
        if (mOpenCount == 0) {
            mDatabase = mHelper.getWritableDatabase();
        }
        mOpenCount++;
        return mDatabase;
    }

    public synchronized void close() {
        mOpenCount--;
        if (mOpenCount == 0) {
            mDatabase.close();
        }
    }
}

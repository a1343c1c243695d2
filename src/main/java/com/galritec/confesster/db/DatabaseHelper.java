/*
 * Opens the app's SQLite database at version 1 and, the first time it is created, builds its four
 * tables. Each CREATE statement comes from the matching DAO, which reads it from string resources.
 */
package com.galritec.confesster.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galritec.confesster.db.dao.CommentActionDAO;
import com.galritec.confesster.db.dao.FavoriteDAO;
import com.galritec.confesster.db.dao.PostActionDAO;
import com.galritec.confesster.db.dao.ReportDAO;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "confesster_app_database";

    public static final int DATABASE_VERSION = 1;

    /**
     * Kept because onCreate runs later, when SQLiteOpenHelper first opens the database rather than
     * in the constructor, and it still needs a Context to read the SQL strings.
     */
    private Context mContext;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Each DAO supplies its own CREATE statement, and the four run in sequence inside the
        // creation callback.
        sqLiteDatabase.execSQL(FavoriteDAO.getCreateTable(mContext));
        sqLiteDatabase.execSQL(PostActionDAO.getCreateTable(mContext));
        sqLiteDatabase.execSQL(ReportDAO.getCreateTable(mContext));
        sqLiteDatabase.execSQL(CommentActionDAO.getCreateTable(mContext));

    }

    /**
     * A version change runs no statements, so existing tables and rows are left as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}

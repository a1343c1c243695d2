/*
 * Records ids of reported comments in SQLite, with every statement read from string resources
 * through the held Context. insert adds one id, while removeByCommentId and deleteAll remove rows.
 * load returns every stored id as a list of longs.
 */
package com.galritec.confesster.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galritec.confesster.R;
import com.galritec.confesster.db.CursorParser;
import com.galritec.confesster.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportDAO {

    private SQLiteDatabase mDatabase;

    private Context mContext;

    public ReportDAO(SQLiteDatabase database, Context context) {
        mDatabase = database;
        mContext = context;
    }

    /**
     * Static so DatabaseHelper.onCreate can get the CREATE statement without a DAO instance.
     */
    public static String getCreateTable(Context context) {
        return context.getString(R.string.create_table_report);
    }

    public static String getDropTable(Context context) {
        return context.getString(R.string.drop_table_report);
    }

    public void deleteAll() {
        mDatabase.execSQL(mContext.getString(R.string.delete_all_report));
    }

    /**
     * The comment id is the single bind argument of the delete statement.
     */
    public void removeByCommentId(long commentId) {
        String sql = mContext.getString(R.string.delete_report_by_comment_id);
        String[] bindArgs = ArrayUtils.build(commentId);
        mDatabase.execSQL(sql, bindArgs);
    }

    /**
     * Stores one id per call, bound as the only argument of the insert statement.
     */
    public void insert(long commentId) {
        String sql = mContext.getString(R.string.insert_report);
        String[] bindArgs = ArrayUtils.build(commentId);
        mDatabase.execSQL(sql, bindArgs);
    }

    public List<Long> load() {
        Cursor cursor = mDatabase.rawQuery(mContext.getString(R.string.select_all_report), null);
        List<Long> reportList = manageCursor(cursor);
        closeCursor(cursor);
        return reportList;
    }

    /**
     * Ids come back in the order the select returns rows. A null or empty cursor gives an empty
     * list.
     */
    private List<Long> manageCursor(Cursor cursor) {
        List<Long> reportList = new ArrayList<>();
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                long commentId = cursorToData(cursor);
                reportList.add(commentId);
            }
        }
        return reportList;
    }

    /**
     * Each row yields one id, read as a long.
     */
    private long cursorToData(Cursor cursor) {
        CursorParser parser = new CursorParser(cursor);
        return parser.readLong();

    }

    /**
     * Tolerates null so load can close whatever rawQuery returned.
     */
    protected void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }


}

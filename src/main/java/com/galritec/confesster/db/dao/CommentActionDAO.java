/*
 * Stores like and dislike flags per id in SQLite, with every SQL statement taken from string
 * resources through the held Context. insert writes an Action's id and two flags as 1 or 0. load
 * and loadByPostId read rows back into Action objects through cursorToData.
 */
package com.galritec.confesster.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galritec.confesster.R;
import com.galritec.confesster.data.Action;
import com.galritec.confesster.db.CursorParser;
import com.galritec.confesster.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentActionDAO {

    private SQLiteDatabase mDatabase;

    private Context mContext;

    public CommentActionDAO(SQLiteDatabase database, Context context) {
        mDatabase = database;
        mContext = context;
    }

    /**
     * Static so DatabaseHelper can fetch the SQL before any DAO instance or open database handle
     * exists.
     */
    public static String getCreateTable(Context context) {
        return context.getString(R.string.create_table_comment_action);
    }

    public static String getDropTable(Context context) {
        return context.getString(R.string.drop_table_comment_action);
    }

    public void deleteAll() {
        mDatabase.execSQL(mContext.getString(R.string.delete_all_comment_action));
    }

    /**
     * The id is the only bind argument of the delete statement.
     */
    public void removeByPostId(long postId) {
        String sql = mContext.getString(R.string.delete_comment_action_by_post_id);
        String[] bindArgs = ArrayUtils.build(postId);
        mDatabase.execSQL(sql, bindArgs);
    }

    public void insert(Action action) {
        String sql = mContext.getString(R.string.insert_comment_action);
        // Bind order is id, liked, disliked. For id 42 liked and not disliked, the arguments are
        // built from 42, 1 and 0.
        String[] bindArgs = ArrayUtils.build(action.getActionId(),
                booleanToInt(action.isLiked()), booleanToInt(action.isDisliked()));
        mDatabase.execSQL(sql, bindArgs);
    }

    public List<Action> load() {
        Cursor cursor = mDatabase.rawQuery(mContext.getString(R.string.select_all_comment_action), null);
        List<Action> actionList = manageCursor(cursor);
        closeCursor(cursor);
        return actionList;
    }

    public Action loadByPostId(long postId) {
        Cursor cursor = mDatabase.rawQuery(mContext.getString(R.string.select_comment_action_by_post_id),
                ArrayUtils.build(postId));
        // Gives null when no row matches. When several match, only the first is read.
        Action action = cursor.moveToFirst() ? cursorToData(cursor) : null;
        closeCursor(cursor);
        return action;
    }

    private List<Action> manageCursor(Cursor cursor) {
        List<Action> actionList = new ArrayList<>();
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it past the end, so the loop never runs and an
            // empty list is returned. A null cursor also gives an empty list.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Action action = cursorToData(cursor);
                actionList.add(action);
            }
        }
        return actionList;
    }

    private Action cursorToData(Cursor cursor) {
        CursorParser parser = new CursorParser(cursor);
        Action action = new Action();
        // Reads follow the same order insert binds the values: id, then liked, then disliked.
        action.setActionId(parser.readLong());
        action.setLiked(intToBoolean(parser.readInt()));
        action.setDisliked(intToBoolean(parser.readInt()));
        return action;
    }

    protected void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    private int booleanToInt(boolean action) {
        return action ? 1 : 0;
    }

    /**
     * Only 1 maps to true. 0 or any other stored value reads as false.
     */
    private boolean intToBoolean(int action) {
        return (action == 1) ? true : false;
    }
}

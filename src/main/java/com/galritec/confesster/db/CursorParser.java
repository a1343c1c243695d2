package com.galritec.confesster.db;

import android.database.Cursor;

/**
 * Reads the columns of the cursor's current row in order, one per call.
 */
public class CursorParser {

    private final Cursor mCursor;
    private int mColumn;

    public CursorParser(Cursor cursor) {
        mCursor = cursor;
    }

    public long readLong() {
        return mCursor.getLong(mColumn++);
    }

    public int readInt() {
        return mCursor.getInt(mColumn++);
    }
}

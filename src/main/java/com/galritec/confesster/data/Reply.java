package com.galritec.confesster.data;

/**
 * A reply to a comment. It has the comment's fields and is shown indented under it.
 */
public class Reply extends Comment {

    @Override
    public int getType() {
        return TYPE_SUB_COMMENT;
    }
}

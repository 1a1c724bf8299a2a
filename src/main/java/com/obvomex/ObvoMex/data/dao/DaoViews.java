package com.obvomex.ObvoMex.data.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * The views over the greenDAO tables. CONVERSATION holds the latest direct message of every
 * conversation, leaving out messages hidden because their author is ignored; its columns are those
 * of DIRECT_MESSAGE, so DirectMessageDao reads its rows.
 */
public class DaoViews {

    public static final String VIEW_CONVERSATION = "CONVERSATION";

    public static void createViews(SQLiteDatabase db) {
        db.execSQL("CREATE VIEW IF NOT EXISTS " + VIEW_CONVERSATION + " AS SELECT M.* FROM DIRECT_MESSAGE M"
                + " WHERE M._id = (SELECT L._id FROM DIRECT_MESSAGE L"
                + " WHERE L.CONVERSATION_ID = M.CONVERSATION_ID AND L.DELETED = 0"
                + " ORDER BY L.CREATED_DATE DESC, L._id DESC LIMIT 1)");
    }

    public static void dropViews(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS " + VIEW_CONVERSATION);
    }
}

/*
 * Opens the SQLite file that holds the blogoshimen table, which has an autoincrement rowid and one
 * name column. The table is created the first time the file is opened. BlogOshimenGetDao works on
 * the database this helper returns.
 */
package raldalor.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * ブログ推しメンDB
 */
class BlogOshimenDBHelper
(context: Context?, factory: SQLiteDatabase.CursorFactory?, version: Int) : SQLiteOpenHelper(context, DB_NAME, factory, version) {

    /**
     * {@inheritDoc}
     */
    override fun onCreate(db: SQLiteDatabase) {
        // Runs only when the database file does not exist yet; because name is not null, inserting
        // a null name fails.
        db.execSQL(CREATE_TABLE_SQL)
    }

    /**
     * {@inheritDoc}
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change discards every saved name; the table is created anew.
        db.execSQL(DROP_TABLE_SQL)
        onCreate(db)
    }

    companion object {

        /** データベース名 */
        private const val DB_NAME = "blogoshimen.db"

        /** テーブル作成SQL */
        private const val CREATE_TABLE_SQL = "create table blogoshimen (" + "rowid integer primary key autoincrement, " + "name text not null " + ")"

        /** テーブル削除SQL */
        private const val DROP_TABLE_SQL = "drop table if exists blogoshimen"
    }

}

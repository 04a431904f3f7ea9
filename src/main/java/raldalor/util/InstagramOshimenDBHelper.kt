/*
 * Opens or creates the instagramoshimen.db SQLite database through SQLiteOpenHelper. Its single
 * table stores an autoincrement rowid and a required name.
 */
package raldalor.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class InstagramOshimenDBHelper(context: Context?, factory: SQLiteDatabase.CursorFactory?, version: Int) : SQLiteOpenHelper(context, DB_NAME, factory, version) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE_SQL)
    }

    /**
     * Any version change drops the table and rebuilds it empty, so every stored name is lost on
     * upgrade.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(DROP_TABLE_SQL)
        onCreate(db)
    }

    companion object {
        private const val DB_NAME = "instagramoshimen.db"

        private const val CREATE_TABLE_SQL = "create table instagramoshimen (" +
                "rowid integer primary key autoincrement, " + "name text not null " +
                ")"

        private const val DROP_TABLE_SQL = "drop table if exists instagramoshimen"
    }
}

/*
 * Creates and versions the SQLite file holding member search rows in the search_member table. The
 * table name and column names must stay in step with the constants in SearchMemberGetDao. Raising
 * the version passed to the constructor makes onUpgrade drop the table, so its rows are lost.
 */
package raldalor.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class SearchMemberDBHelper(
    context: Context?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(
    context,
    DB_NAME,
    factory,
    version
) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE_SQL)
    }

    /**
     * Runs when the given version exceeds the stored one: drops the table and creates it anew.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(DROP_TABLE_SQL)
        onCreate(db)
    }

    companion object {
        private const val DB_NAME = "search_member.db"
        /**
         * The four group flags are stored as integers while sotsugyosei is text; every column is
         * not null, so an insert must supply a value for each.
         */
        private const val CREATE_TABLE_SQL =
            "create table search_member " +
                    "(rowid integer primary key autoincrement, " +
                    "kanji_name text not null, " +
                    "hiragana_name text not null, " +
                    "eiji_name text not null, " +
                    "senbatsu integer not null, " +
                    "juppukushin integer not null, " +
                    "under integer not null, " +
                    "kenkyusei integer not null, " +
                    "photo_url text not null, " +
                    "blog_name text not null, " +
                    "sotsugyosei text not null " +
                    ")"
        private const val DROP_TABLE_SQL =
            "drop table if exists search_member"
    }
}

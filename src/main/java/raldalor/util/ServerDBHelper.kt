/*
 * Creates and versions a SQLite file with two tables, member_data for member profiles and
 * member_sns for their SNS entries. onCreate builds both on first open, and onUpgrade drops both
 * and rebuilds them when the constructor's version grows, so an upgrade discards every stored row.
 * Table and column names here must match the SQL of any code that reads them.
 */
package raldalor.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class ServerDBHelper(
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
        db.execSQL(CREATE_MEMBER_DATA_SQL)
        db.execSQL(CREATE_MEMBER_SNS_SQL)
    }

    /**
     * Drops both tables and creates them anew; runs when the given version exceeds the stored one.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(DROP_MEMBER_DATA_SQL)
        db.execSQL(DROP_MEMBER_SNS_SQL)
        onCreate(db)
    }

    companion object {
        private const val DB_NAME = "server_db.db"
        /**
         * Flag-like columns such as senbatsu_member and kenkyusei are declared as text, not
         * integer, and every column besides rowid must be given a value.
         */
        private const val CREATE_MEMBER_DATA_SQL =
            "create table member_data " +
                    "(rowid integer primary key autoincrement, " +
                    "member_id integer not null, " +
                    "kanji_name text not null, " +
                    "hiragana_name text not null, " +
                    "eiji_name text not null, " +
                    "senbatsu_member text not null, " +
                    "fukujin_member text not null, " +
                    "kenkyusei text not null, " +
                    "sotsugyosei text not null, " +
                    "sotsugyo_year text not null " +
                    ")"
        /**
         * sns_id is the only column without not null, so an entry may record a kind with no ID.
         */
        private const val CREATE_MEMBER_SNS_SQL =
            "create table member_sns " +
                    "(rowid integer primary key autoincrement, " +
                    "kanji_name text not null, " +
                    "kind text not null, " +
                    "sns_id text " +
                    ")"
        private const val DROP_MEMBER_DATA_SQL =
            "drop table if exists member_data"
        private const val DROP_MEMBER_SNS_SQL =
            "drop table if exists member_sns"
    }
}

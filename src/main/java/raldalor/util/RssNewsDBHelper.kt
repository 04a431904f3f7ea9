/*
 * Creates and versions the SQLite file that stores favorite RSS news items in a single table. The
 * framework calls onCreate on first open and onUpgrade when the version passed to the constructor
 * grows, so a version bump wipes every stored favorite.
 */
package raldalor.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class RssNewsDBHelper(context: Context?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
    SQLiteOpenHelper(context, DB_NAME, factory, version) {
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
        private const val DB_NAME = "rssnewsfavorite.db"
        /**
         * SQLite compares column names without regard to case, so the DAO's siteTitle column name
         * resolves to sitetitle here.
         */
        private const val CREATE_TABLE_SQL =
            "create table rssnewsfavorite " +
                    "(rowid integer primary key autoincrement, " +
                    "title text not null, " +
                    "sitetitle text not null, " +
                    "link text not null, " +
                    "description text not null, " +
                    "date text not null " +
                    ")"
        private const val DROP_TABLE_SQL =
            "drop table if exists rssnewsfavorite"
    }
}

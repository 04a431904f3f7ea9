/*
 * Works on the search_member table created by SearchMemberDBHelper, through a database the caller
 * supplies; its one operation clears that table.
 */
package raldalor.util

import android.database.sqlite.SQLiteDatabase

class SearchMemberGetDao(private val db: SQLiteDatabase) {
    fun deleteAll(): Int {
        // A null where clause matches every row, so the whole table is emptied and the count of
        // removed rows is returned, zero if it was already empty.
        return db.delete(TABLE_NAME, null, null)
    }

    companion object {
        /**
         * Must match the table name in SearchMemberDBHelper's create statement.
         */
        private const val TABLE_NAME = "search_member"
        private const val COLUMN_KANJI_NAME = "kanji_name"
        private const val COLUMN_HIRAGANA_NAME = "hiragana_name"
        private const val COLUMN_EIJI_NAME = "eiji_name"
        private const val COLUMN_SENBATSU = "senbatsu"
        private const val COLUMN_JUPPUKUSHIN = "juppukushin"
        private const val COLUMN_UNDER = "under"
        private const val COLUMN_KENKYUSEI = "kenkyusei"
        private const val COLUMN_PHOTO_URL = "photo_url"
        private const val COLUMN_BLOG_NAME = "blog_name"
        private const val COLUMN_SOTSUGYOSEI = "sotsugyosei"

        //全カラム
        private val COLUMNS = arrayOf(
            COLUMN_KANJI_NAME,
            COLUMN_HIRAGANA_NAME,
            COLUMN_EIJI_NAME,
            COLUMN_SENBATSU,
            COLUMN_JUPPUKUSHIN,
            COLUMN_UNDER,
            COLUMN_KENKYUSEI,
            COLUMN_PHOTO_URL,
            COLUMN_BLOG_NAME,
            COLUMN_SOTSUGYOSEI
        )
    }
}

/*
 * Reads and writes the blogoshimen table on a database the caller has already opened, so opening
 * and closing it stay with the caller. Each method builds one query or delete with ? placeholders.
 * Query results become BlogOshimenDaoDto objects with only name filled in.
 */
package raldalor.util

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

class BlogOshimenGetDao
/**
 * @param db
 */
(private val db: SQLiteDatabase) {

    /**
     * blogoshimenテーブルからすべてのデータを取得する
     * @return 推しメン一覧
     */
    fun findAll(): List<BlogOshimenDaoDto> {
        val ret = ArrayList<BlogOshimenDaoDto>()

        // COLUMNS holds only name, so column index 0 is always the name; with no orderBy, the row
        // order is left to SQLite.
        val cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null)
        while (cursor.moveToNext()) {
            val data = BlogOshimenDaoDto()
            data.name = cursor.getString(0)
            ret.add(data)
        }
        cursor.close()
        return ret
    }

    /**
     * name(Oshimen)で検索
     * @param name
     * @return
     */
    fun findByName(name: String?): BlogOshimenDaoDto? {
        var ret: BlogOshimenDaoDto? = null

        val selection = COLUMN_NAME + "=?"
        // On a null argument, Kotlin's toString() gives the text "null", so the query then matches
        // only rows whose name is literally that word.
        val selectionArgs = arrayOf(name.toString())

        var cursor: Cursor? = null
        try {
            cursor = db.query(
                    TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null)

            // The result of moveToNext is ignored. With no matching row, getString reads before
            // the first row and throws; the catch turns that into a null return. With duplicates,
            // only the first row is read.
            cursor.moveToNext()
            ret = BlogOshimenDaoDto()
            ret!!.name = cursor.getString(0)

        } catch (e: Exception) {
            ret = null
        } finally {
            cursor?.close()
        }

        return ret
    }

    /**
     * blogoshimenテーブルにデータを挿入する
     * @param data
     * @return 挿入した行のID
     */
    fun insert(data: BlogOshimenDaoDto): Long {
        val values = ContentValues()
        values.put(COLUMN_NAME, data.name)
        // SQLiteDatabase.insert returns -1 instead of throwing on failure, for example when name
        // is null and breaks the not-null column.
        return db.insert(TABLE_NAME, null, values)
    }

    /**
     * blogoshimenテーブルからnameに該当するデータを削除する
     * @param name
     * @return 削除したデータ数
     */
    fun delete(name: String?): Int {
        val whereClause = COLUMN_NAME + "=?"
        val whereArgs = arrayOf(name.toString())
        // Every row with that name is removed, duplicates included, and the count of removed rows
        // is returned.
        return db.delete(TABLE_NAME, whereClause, whereArgs)
    }

    /**	すべてのデータを削除する
     * @return 削除したデータ数
     */
    fun deleteAll(): Int {
        val whereClause: String? = null
        val whereArgs: Array<String>? = null
        // A null where clause deletes every row and still returns the number removed.
        return db.delete(TABLE_NAME, whereClause, whereArgs)
    }

    companion object {

        /** このDaoが使用するテーブル名定数  */
        private const val TABLE_NAME = "blogoshimen"

        /** このDaoが使用するカラム名  */
        private const val COLUMN_NAME = "name"

        /** このDaoが使用するカラム名配列  */
        private val COLUMNS = arrayOf<String>(COLUMN_NAME)
    }

}

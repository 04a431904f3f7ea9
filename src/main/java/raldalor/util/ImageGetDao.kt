/*
 * Reads and writes rows of the member_image table through an SQLiteDatabase supplied by the
 * caller, mapping each row to an ImageDaoDto with a name and an image. Query results are read by
 * column position, so the order in COLUMNS decides what getString(0) and getBlob(1) return. The
 * caller owns the database; this class closes only its own cursors.
 */
package raldalor.util

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

class ImageGetDao(//データベースオブジェクト
        private val db: SQLiteDatabase) {

    /**
     * すべてのレコードを取得する
     */
    fun findAll(): List<ImageDaoDto> {
        val list = ArrayList<ImageDaoDto>()
        // Null selection and ordering return every row in whatever order SQLite yields.
        val c = db.query(
                TABLE_NAME, // 表名
                COLUMNS, // カラム名
                null, // where句
                null, // where句の動的パラメータ
                null, // group by句
                null, // having句
                null) // order by句

        while (c.moveToNext()) {
            val dto = ImageDaoDto()
            // Index 0 is name and index 1 is image, following the order of COLUMNS.
            dto.name = c.getString(0)
            dto.image = c.getBlob(1)
            list.add(dto)
        }
        c.close()
        return list
    }

    /**
     * 名前でレコードを取得する。
     * 
     * @param name 名前
     * @return 取得したデータ。取得できない場合はnull
     */
    fun findByName(name: String): ImageDaoDto? {
        // The name is bound as a query argument rather than concatenated into the SQL.
        val whereClause = "$COLUMN_NAME=?"
        var c: Cursor? = null
        try {
            c = db.query(
                    TABLE_NAME, // 表名
                    COLUMNS, // カラム名
                    whereClause, // where句
                    arrayOf(name), // where句の動的パラメータ
                    null, // group by句
                    null, // having句
                    null) // order by句

            // 抽出データを返す
            c.moveToNext()
            // With no match moveToNext is false and getString throws, which the catch turns into
            // null; with several matches the first row is returned.
            val dto = ImageDaoDto()
            dto.name = c.getString(0)
            dto.image = c.getBlob(1)
            return dto
        } catch (e: Exception) {
            return null
        } finally {
            // Runs on both the return and the exception path; c is still null if the query itself
            // threw.
            c?.close()
        }

    }

    /**
     * レコード登録する。
     * 
     * @param dto 登録データ
     * @return 登録した行のID
     */
    fun insert(dto: ImageDaoDto): Long {
        val values = ContentValues()
        values.put(COLUMN_NAME, dto.name)
        values.put(COLUMN_IMAGE, dto.image)
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        return db.insert(TABLE_NAME, null, values)
    }

    /**
     * 名前で削除
     * 
     * @param name 名前
     * @return 削除した行数
     */
    fun delete(name: String): Int {
        val whereClause = "$COLUMN_NAME=?"
        // Removes every row with that name and returns their count, 0 when none match.
        return db.delete(TABLE_NAME, whereClause, arrayOf(name))
    }

    /**
     * 全レコード削除
     * 
     * @return 削除した行数
     */
    fun deleteAll(): Int {
        // A null where clause deletes all rows and returns how many were removed.
        return db.delete(TABLE_NAME, null, null)
    }

    companion object {

        // テーブル名
        private const val TABLE_NAME = "member_image"

        // カラム名
        private const val COLUMN_NAME = "name"
        private const val COLUMN_IMAGE = "image"

        // 取得するカラム
        private val COLUMNS = arrayOf(
                COLUMN_NAME,
                COLUMN_IMAGE
        )
    }

}

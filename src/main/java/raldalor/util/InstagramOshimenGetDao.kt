/*
 * Reads and writes name rows in the instagramoshimen table of a database handed in by the caller.
 * Each row is copied into an InstagramOshimenDaoDto that carries only the name.
 */
package raldalor.util

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

class InstagramOshimenGetDao(private val db: SQLiteDatabase) {
    fun findAll(): List<InstagramOshimenDaoDto> {
        val list = mutableListOf<InstagramOshimenDaoDto>()
        val cursor = db.query("instagramoshimen", COLUMNS, null, null, null, null, null)
        while (cursor.moveToNext()) {
            val dto = InstagramOshimenDaoDto()
            dto.name = cursor.getString(0)
            list.add(dto)
        }
        cursor.close()
        return list
    }

    /**
     * With no match the cursor has no row to read, so getString throws and the catch returns null.
     * With several matches only the first row is read.
     */
    fun findByName(name: String?): InstagramOshimenDaoDto? {
        var dto: InstagramOshimenDaoDto?
        val term = "$COLUMN_NAME=?"
        var cursor: Cursor? = null
        try {
            cursor = db.query(TABLE_NAME, COLUMNS, term, arrayOf(name.toString()), null, null, null)
            cursor.moveToNext()
            dto = InstagramOshimenDaoDto()
            dto.name = cursor.getString(0)
        } catch (e: Exception) {
            dto = null
        } finally {
            cursor?.close()
        }
        return dto
    }

    fun insert(dto: InstagramOshimenDaoDto): Long {
        val values = ContentValues()
        values.put(COLUMN_NAME, dto.name)
        // Returns the new row id, or -1 if SQLiteDatabase.insert fails; names are not checked for
        // duplicates.
        return db.insert(TABLE_NAME, null, values)
    }

    fun delete(name: String?): Int {
        val term = "$COLUMN_NAME=?"
        // Removes every row whose name matches and returns how many went.
        return db.delete(TABLE_NAME, term, arrayOf(name.toString()))
    }

    fun deleteAll(): Int {
        return db.delete(TABLE_NAME, null, null)
    }

    companion object {
        private const val TABLE_NAME = "instagramoshimen"
        private const val COLUMN_NAME = "name"
        private val COLUMNS = arrayOf(COLUMN_NAME)
    }
}

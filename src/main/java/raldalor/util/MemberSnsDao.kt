/*
 * Reads and writes member_sns rows, each linking a member's kanji_name to an SNS kind and sns_id.
 * It also looks up members from an SNS ID by joining member_data. Rows are copied by column
 * position into MemberSnsDto or MemberDataDto.
 */
package raldalor.util

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.util.Log

class MemberSnsDao(private val db: SQLiteDatabase, private val context: Context?) {
    fun findAll(): List<MemberSnsDto> {
        val list = mutableListOf<MemberSnsDto>()
        val cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null)
        while (cursor.moveToNext()) {
            val dto = MemberSnsDto()
            // Column indexes follow COLUMNS: kanji_name, kind, sns_id.
            dto.kanji_name = cursor.getString(0)
            dto.kind = cursor.getString(1)
            dto.sns_id = cursor.getString(2)
            list.add(dto)
        }
        cursor.close()
        return list
    }

    /** SNS IDとSNS種類からメンバーを返す */
    fun getMemDataBySnsIdWithKind(snsId: String, kind: String?): MemberDataDto {
        // Both values are bound as ? parameters. The join starts from member_sns, so an SNS row
        // with no matching member yields null names, and with several matches the last row read
        // fills the DTO.
        val snsCondition = (" s.sns_id = ? "
                + "AND s.kind = ? ")
        val dto = MemberDataDto()
        try {
            val memberSql = makeSimpleSql(" d.kanji_name, d.hiragana_name, d.eiji_name ",
                " member_sns s LEFT OUTER JOIN member_data d ON s.kanji_name = d.kanji_name ", snsCondition)
            val cursor = db.rawQuery(memberSql, arrayOf(snsId, kind.toString()))
            if (cursor.moveToFirst()) {
                do {
                    dto.kanji_name = cursor.getString(0)
                    dto.hiragana_name = cursor.getString(1)
                    dto.eiji_name = cursor.getString(2)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (e: SQLiteException) {
            Log.d(TAG, e.toString())
        }
        return dto
    }

    fun insert(dto: MemberSnsDto?): Long {
        val values = ContentValues()
        // A null DTO throws at the !!; the return value is the new row id or -1.
        values.put(COLUMN_KANJI_NAME, dto!!.kanji_name)
        values.put(COLUMN_KIND, dto.kind)
        values.put(COLUMN_SNS_ID, dto.sns_id)
        return db.insert(TABLE_NAME, null, values)
    }

    /**
     * テーブルの全データを削除する
     */
    fun deleteAll(): Int {
        return db.delete(TABLE_NAME, null, null)
    }

    private fun makeSimpleSql(selectClause: String, fromClause: String, whereClause: String): String {
        // WHERE is always added, so whereClause must be a real condition.
        return " SELECT " + selectClause + " FROM " + fromClause + " WHERE " + whereClause
    }

    companion object {
        private const val TAG = "MemberSnsDao"
        private const val TABLE_NAME = "member_sns"
        private const val COLUMN_KANJI_NAME = "kanji_name"
        private const val COLUMN_KIND = "kind"
        private const val COLUMN_SNS_ID = "sns_id"
        private val COLUMNS = arrayOf(COLUMN_KANJI_NAME, COLUMN_KIND, COLUMN_SNS_ID)
    }
}

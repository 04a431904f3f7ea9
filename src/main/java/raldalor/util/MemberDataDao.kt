/*
 * Stores and queries member rows in member_data, often joined on kanji_name with member_sns to
 * attach SNS IDs. Each query builds SQL as a string, mostly through makeSimpleSql, runs it with
 * rawQuery and copies cursor columns by position into MemberDataDto, SnsDataDto or MemberSnsDto.
 * The Context is used only to read team labels from resources, so the methods that filter by team
 * need a non-null context. Graduate status sits in sotsugyosei and the graduation year in
 * sotsugyo_year, which ogLastYear reads with a fallback to the year six months ago.
 */
package raldalor.util

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.util.Log

import raldalor.nogizakadaizukan2.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class MemberDataDao(private val db: SQLiteDatabase, private val context: Context?) {
    /**
     * The DTO must not be null, since the !! throws otherwise. senbatsu and fukujin go into the
     * senbatsu_member and fukujin_member columns, and the result is the new row id or -1 on
     * failure.
     */
    fun insert(dto: MemberDataDto?): Long {
        val values = ContentValues()
        values.put(COLUMN_MEMBER_ID, dto!!.member_id)
        values.put(COLUMN_KANJI_NAME, dto.kanji_name)
        values.put(COLUMN_HIRAGANA_NAME, dto.hiragana_name)
        values.put(COLUMN_EIJI_NAME, dto.eiji_name)
        values.put(COLUMN_SENBATSU_MEMBER, dto.senbatsu)
        values.put(COLUMN_FUKUJIN_MEMBER, dto.fukujin)
        values.put(COLUMN_KENKYUSEI, dto.kenkyusei)
        values.put(COLUMN_SOTSUGYOSEI, dto.sotsugyosei)
        values.put(COLUMN_SOTSUGYO_YEAR, dto.sotsugyo_year)
        return db.insert(TABLE_NAME, null, values)
    }

    fun findAllJoinMS(teamMei: String?): List<MemberDataDto> {
        var sotsugyoCondition: String? = null
        val wheres = StringBuilder()

        // チームが指定されている場合は現役か卒業生かを絞り込む条件を追加する
        if (!Utility.isNull(teamMei)) {
            // Only the first entry of fav_team_array selects current members (sotsugyosei = 0).
            // Any other non-null team, such as the second entry, selects graduates (sotsugyosei =
            // 1).
            val sotsugyosei = context!!.resources.getStringArray(R.array.fav_team_array)
            sotsugyoCondition =
                if (teamMei == sotsugyosei[0]) {
                    " d.sotsugyosei = 0 "
                } else {
                    " d.sotsugyosei = 1 "
                }
        }
        // The two correlated subqueries pull one blog and one Instagram sns_id per member. The
        // outer join repeats a member once per SNS row, and DISTINCT folds those identical rows
        // back into one.
        wheres.append(" SELECT ").append(" DISTINCT d.kanji_name,d.eiji_name,d.sotsugyosei,d.sotsugyo_year, "
                + "(select distinct sns_id from member_sns s2 where s2.kanji_name = d.kanji_name and s2.kind = 'ブログ') as blog_id, "
                + "(select distinct sns_id from member_sns s2 where s2.kanji_name = d.kanji_name and s2.kind = 'Instagram') as instagram_id")
        wheres.append(" FROM ").append(" member_data d LEFT OUTER JOIN member_sns s ON d.kanji_name = s.kanji_name ")
        // With no team the WHERE clause is left out and every member is listed.
        if (!Utility.isNull(sotsugyoCondition)) {
            wheres.append(" WHERE $sotsugyoCondition")
        }
        wheres.append(" ORDER BY ").append(" hiragana_name ")
        val memSql = wheres.toString()
        val list: MutableList<MemberDataDto> = ArrayList()
        try {
            val cursor = db.rawQuery(memSql, null)
            if (cursor.moveToFirst()) {
                do {
                    val dto = MemberDataDto()
                    // Columns are read by position, so they must stay in the SELECT order: kanji,
                    // eiji, sotsugyosei, year, blog, Instagram.
                    dto.kanji_name = cursor.getString(0)
                    dto.eiji_name = cursor.getString(1)
                    dto.sotsugyosei = cursor.getString(2)
                    dto.sotsugyo_year = cursor.getString(3)
                    dto.blogId = cursor.getString(4)
                    dto.instagramId = cursor.getString(5)
                    list.add(dto)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (s: SQLiteException) {
            Log.d(TAG, s.toString())
        }
        return list
    }

    /**
     * 引数のSNSデータを返す
     *
     * @param kind
     */
    fun getSnsData(kind: String?, team: String?): List<SnsDataDto> {
        val wheres = StringBuilder("")
        wheres.append(" s.kind = ? ")

        // 卒業生を取得する場合は卒業生メンバーを特定するための条件を追加する
        if (!Utility.isNull(team)) {
            // Only the sotsugyosei_member label adds the graduate filter; any other team returns
            // members of every status.
            if (team == context!!.getString(R.string.sotsugyosei_member)) {
                wheres.append(" AND d.sotsugyosei = '1' ")
            }
        }
        val snsSql = makeSimpleSql(" DISTINCT d.kanji_name, d.eiji_name, s.sns_id ",
            " member_data d LEFT OUTER JOIN member_sns s ON d.kanji_name = s.kanji_name ", wheres.toString())
        val cursor = db.rawQuery(snsSql, arrayOf(kind.toString()))
        val list: MutableList<SnsDataDto> = ArrayList()
        if (cursor.moveToFirst()) {
            do {
                val dto = SnsDataDto()
                dto.kanjiName = cursor.getString(0)
                dto.eijiName = cursor.getString(1)
                val snsId = cursor.getString(2)
                // Each row puts its sns_id in the field named by kind. An unlisted kind leaves
                // blogId, twitterId and instagramId all null.
                when (kind) {
                    "ブログ" -> dto.blogId = snsId
                    "Twitter" -> dto.twitterId = snsId
                    else -> if (kind == "Instagram") {
                        dto.instagramId = snsId
                    }
                }
                list.add(dto)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return list
    }

    /**
     * 研究生の数を取得する
     */
    fun countKenkyusei(): Int {
        // COUNT gives one row, so the loop runs once and cnt holds that count; 0 stays only if no
        // row comes back.
        val countSql = makeSimpleSql(" COUNT(member_id) AS count ", " member_data ", " team = '研究生' ")
        val cursor = db.rawQuery(countSql, null)
        var cnt = 0
        if (cursor.moveToFirst()) {
            do {
                cnt = cursor.getString(0).toInt()
            } while (cursor.moveToNext())
        }
        return cnt
    }

    /** 英字名とSNS種類に一致するSNSのIDを返す */
    fun findByEijiNameWithKind(eijiName: String?, kind: String?): MemberSnsDto {
        // Several matching rows overwrite sns_id in turn, so the last one read wins. With no match
        // sns_id stays null.
        val snsSql = makeSimpleSql(" s.sns_id ",
            " member_data d LEFT OUTER JOIN member_sns s ON d.kanji_name = s.kanji_name ",
            " d.eiji_name = ? AND s.kind = ? ")
        val cursor = db.rawQuery(snsSql, arrayOf(eijiName.toString(), kind.toString()))
        val dto = MemberSnsDto()
        if (cursor.moveToFirst()) {
            do {
                dto.sns_id = cursor.getString(0)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return dto
    }

    private fun makeSimpleSql(selectClause: String, fromClause: String, whereClause: String): String {
        // WHERE is always appended, so callers must pass a non-empty condition.
        val wheres = StringBuilder()
        wheres.append(" SELECT ").append(selectClause)
            .append(" FROM ").append(fromClause)
            .append(" WHERE ").append(whereClause)
        return wheres.toString()
    }

    /**
     * テーブルの全データを削除する
     */
    fun deleteAll(): Int {
        return db.delete(TABLE_NAME, null, null)
    }

    /**
     * 卒業生の最新年を取得する
     */
    val ogLastYear: Int
        get() {
            // MAX over no graduate rows yields one row holding NULL, which getString returns as
            // null.
            val ogLastSql = makeSimpleSql(" DISTINCT MAX(sotsugyo_year) AS max_year ",
                " member_data ", "sotsugyosei = '1' ")
            var maxYear: String? = ""
            try {
                val cursor = db.rawQuery(ogLastSql, null)
                if (cursor.moveToFirst()) {
                    do {
                        maxYear = cursor.getString(0)
                    } while (cursor.moveToNext())
                }
                cursor.close()
            } catch (s: SQLiteException) {
                Log.d(TAG, s.toString())
            }

            // 取得できない場合は6ヶ月前の年を返す
            return try {
                // A null year takes the elvis branch and a non-numeric one is caught; both fall
                // back to oldHalfYear.
                maxYear?.toInt() ?: oldHalfYear
            } catch (e: NumberFormatException) {
                oldHalfYear
            }
        }

    /**
     * 現時点から6ヶ月前の年(yyyy)を取得する
     */
    private val oldHalfYear: Int
        get() {
            // Moves the current time back six months and formats only the year. For example, from
            // month 3 the result lands in month 9 of the previous year, so that year is returned,
            // while from month 9 the current year is returned.
            val cal = Calendar.getInstance()
            cal.time = Date()
            cal.add(Calendar.MONTH, -6)
            return SimpleDateFormat("yyyy").format(cal.time).toInt()
        }

    companion object {
        private const val TAG = "MemberDataDao"
        private const val TABLE_NAME = "member_data"
        private const val COLUMN_MEMBER_ID = "member_id"
        private const val COLUMN_KANJI_NAME = "kanji_name"
        private const val COLUMN_HIRAGANA_NAME = "hiragana_name"
        private const val COLUMN_EIJI_NAME = "eiji_name"
        private const val COLUMN_SENBATSU_MEMBER = "senbatsu_member"
        private const val COLUMN_FUKUJIN_MEMBER = "fukujin_member"
        private const val COLUMN_KENKYUSEI = "kenkyusei"
        private const val COLUMN_SOTSUGYOSEI = "sotsugyosei"
        private const val COLUMN_SOTSUGYO_YEAR = "sotsugyo_year"
        private val COLUMNS = arrayOf(COLUMN_MEMBER_ID, COLUMN_KANJI_NAME, COLUMN_HIRAGANA_NAME, COLUMN_EIJI_NAME,
            COLUMN_SENBATSU_MEMBER, COLUMN_FUKUJIN_MEMBER, COLUMN_KENKYUSEI, COLUMN_SOTSUGYOSEI, COLUMN_SOTSUGYO_YEAR)
    }
}

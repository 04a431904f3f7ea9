/*
 * Reads and writes favorite RSS items in the rssnewsfavorite table through an SQLiteDatabase that
 * the caller opens and owns. Each read maps cursor columns by position, relying on COLUMNS listing
 * title, site title, link, description and date in that order. Titles serve as the lookup and
 * delete key, though the table does not make them unique.
 */
package raldalor.util

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import raldalor.nogizakadaizukan2.RssData

class RssNewsDao(private val db: SQLiteDatabase) {
        //すべてのお気に入りデータを取得
        fun findAll(): List<RssData> {
            val list: MutableList<RssData> = ArrayList()
            val cursor =
                db.query(TABLE_NAME, COLUMNS, null, null, null, null, "$COLUMN_DATE DESC")
            while (cursor.moveToNext()) {
                val favorite = RssData()
                favorite.title = cursor.getString(0)
                favorite.siteTitle = cursor.getString(1)
                favorite.link = cursor.getString(2)
                favorite.description = cursor.getString(3)
                favorite.date = cursor.getString(4)
                list.add(favorite)
            }
            cursor.close()
            return list
        }

        //タイトルが一致するお気に入りデータを取得（見つからなければnull）
        fun findByTitle(title: String?): RssData? {
            var favorite: RssData?
            val whereClause = "$COLUMN_TITLE=?"
            var cursor: Cursor? = null
            try {
                // A null title becomes the text "null" through toString, so it matches only rows
                // whose title is that literal word.
                cursor = db.query(TABLE_NAME, COLUMNS, whereClause, arrayOf(title.toString()), null, null, null)
                // With no matching row moveToNext returns false and the next getString throws,
                // which the catch turns into a null result; with several matches only the first is
                // read.
                cursor.moveToNext()
                favorite = RssData()
                favorite.title = cursor.getString(0)
                favorite.siteTitle = cursor.getString(1)
                favorite.link = cursor.getString(2)
                favorite.description = cursor.getString(3)
                favorite.date = cursor.getString(4)
            } catch (e: Exception) {
                favorite = null
            } finally {
                cursor?.close()
            }
            return favorite
        }

        //お気に入りデータを登録
        fun insert(dto: RssData): Long {
            val values = ContentValues()
            values.put(COLUMN_TITLE, dto.title)
            values.put(COLUMN_SITE_TITLE, dto.siteTitle)
            values.put(COLUMN_LINK, dto.link)
            values.put(COLUMN_DESCRIPTION, dto.description)
            values.put(COLUMN_DATE, dto.date)
            // Returns the new row ID, or -1 if the insert fails, for example when a not null
            // column receives null.
            return db.insert(TABLE_NAME, null, values)
        }

        //お気に入りデータを削除
        fun delete(title: String?): Int {
            val whereClause = "$COLUMN_TITLE=?"
            // Removes every row with this title, not just one, and returns how many were deleted.
            return db.delete(TABLE_NAME, whereClause, arrayOf(title.toString()))
        }

        fun deleteAll(): Int {
            return db.delete(TABLE_NAME, null, null)
        }

        companion object {
            //各定数の定義
            private const val TABLE_NAME = "rssnewsfavorite" // テーブル名
            private const val COLUMN_TITLE = "title" // タイトルのカラム
            private const val COLUMN_SITE_TITLE = "siteTitle" // サイトタイトルのカラム
            private const val COLUMN_LINK = "link" // リンクのカラム
            private const val COLUMN_DESCRIPTION = "description" // 説明のカラム
            private const val COLUMN_DATE = "date" // 日付のカラム

            //全カラム
            private val COLUMNS = arrayOf(
                COLUMN_TITLE,
                COLUMN_SITE_TITLE,
                COLUMN_LINK,
                COLUMN_DESCRIPTION,
                COLUMN_DATE
            )
        }
    }

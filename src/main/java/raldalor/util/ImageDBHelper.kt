package raldalor.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The caller's version decides when onUpgrade runs. onUpgrade drops member_image and creates it
 * anew.
 */
class ImageDBHelper(// コンストラクタ
        context: Context?, factory: SQLiteDatabase.CursorFactory?, version: Int //バージョン
) : SQLiteOpenHelper(context, DB_NAME, factory, version) {

    // テーブルを生成する
    override fun onCreate(db: SQLiteDatabase) {
        // create table文を実行する
        db.execSQL(CREATE_TABLE_SQL)
    }

    // テーブルを破棄する
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // drop table文を実行する
        db.execSQL(DROP_TABLE_SQL)
        onCreate(db)
    }

    /**
     * name has no unique constraint, so several rows may share one name.
     */
    companion object {

        // DB名
        private const val DB_NAME = "member_image.db"

        // create table文
        private val CREATE_TABLE_SQL = "create table member_image (rowid integer primary key autoincrement, name text not null, image text not null )"

        // drop table文
        private val DROP_TABLE_SQL = "drop table if exists member_image"
    }
}

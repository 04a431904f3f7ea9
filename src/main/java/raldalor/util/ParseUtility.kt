/*
 * Turns a timeline JSON response into a list of RssData. chkJson first cuts any leading text
 * before the first bracket. Each element of the Timeline array is then copied into an RssData,
 * with the fields chosen by division.
 */
package raldalor.util

import raldalor.nogizakadaizukan2.RssData

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ParseUtility {
    @Throws(JSONException::class)
    fun parseTimelineJson(json: String, division: String): List<RssData> {
        val list: MutableList<RssData> = ArrayList()
        val jsonObject = JSONObject(chkJson(json))
        // Timeline is read as a string and parsed again as an array; a missing key or field throws
        // JSONException to the caller.
        val array = JSONArray(jsonObject.getString("Timeline"))
        val length = array.length()
        for (i in 0 until length) {
            val data = RssData()
            val ob = array.getJSONObject(i)

            // 区分ごとに取得する項目を変える。リンクと投稿日は全区分で取得する
            if (division == "news") {
                data.siteTitle = ob.getString("site_name") // サイト名
                data.title = ob.getString("title") //記事タイトル
                data.imageUrl = ob.getString("image") //画像
            } else if (division == "blog") {
                data.snsId = ob.getString("sns_id") // SNS_ID
                data.title = ob.getString("title") //記事タイトル
                data.imageUrl = ob.getString("image") //画像
            } else if (division == "instagram") {
                data.snsId = ob.getString("sns_id") // SNS_ID
                data.title = ob.getString("title") //記事タイトル
                data.imageUrl = ob.getString("image") //画像
                data.nameTitle = ob.getString("kanji_name") // 名前
            }
            data.link = ob.getString("url") //リンクURL
            data.date = ob.getString("news_date") //投稿日
            list.add(data)
        }
        return list
    }

    /** json 先頭の余計な文字列を削除するmethod  */
    private fun chkJson(json: String): String {
        var str = json
        // Drops one leading character per pass until the text starts with [ or {, for example two
        // passes for "ab{}".
        for (i in 0 until json.length) {
            if (str.startsWith("[") || str.startsWith("{")) {
                break
            }
            str = str.substring(1)
        }
        return str
    }
}

/*
 * Mutable holder for one member row; each DAO query fills only the columns it selects, so the
 * other fields keep their defaults of null or 0.
 */
package raldalor.util

class MemberDataDto {
    var member_id = 0
    var kanji_name: String? = null
    var hiragana_name: String? = null
    var eiji_name: String? = null
    var eiji_disp_name: String? = null
    var senbatsu: String? = null
    var fukujin: String? = null
    var kenkyusei: String? = null
    var sotsugyosei: String? = null
    var sotsugyo_year: String? = null
    var blogId: String? = null
    var twitterId: String? = null
    var instagramId: String? = null
    var nanagogoId: String? = null
}

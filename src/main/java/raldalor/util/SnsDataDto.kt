/*
 * Plain holder for a member's eiji and kanji names and blog, Twitter and Instagram IDs, all
 * nullable.
 */
package raldalor.util

class SnsDataDto {
    var eijiName: String? = null
    var kanjiName: String? = null
    var blogId: String? = null
    var twitterId: String? = null
    var instagramId: String? = null
}

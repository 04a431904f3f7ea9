/*
 * Holds app-wide constants: key strings, labels for the kinds of social feed, fixed server
 * addresses grouped in two enums, and two comma-joined lists of background image addresses.
 * Nothing here is computed at run time; every value is a compile-time constant or an enum entry.
 */
package raldalor.resourse

object Const {

    /**
     * Each key constant is only an identifier, so changing its value stops any lookup made with
     * the old string from finding earlier data.
     */
    const val ROOT_CLASS_PRE_KEY = "rootClassPreKey"
    /**
     * The kind labels are compared or shown as exact strings; the blog label is Japanese text and
     * must match character for character.
     */
    const val SNS_KIND_BLOG = "ブログ"
    const val SNS_KIND_TWITTER = "Twitter"
    const val SNS_KIND_INSTAGRAM = "Instagram"
    const val YMD_BLOG_KEY = "ymd_blog"
    const val YMD_INSTAGRAM_KEY = "ymd_instagram"

    const val INSTAGRAM_SOTSUGYOSEI_CHECKBOX = "instagram_sotsugyosei_checkbox"

    /**
     * Each entry carries one fixed address in url, and callers read it through that property.
     */
    enum class GET_RSS_URL(val url:String) {

        RSS_NEWS("http://rss.example/php/nogizaka/FILE/news_list.txt")

        ,RSS_BLOG("http://rss.example/php/nogizaka/FILE/blog_db_list.txt")
        ,RSS_DB_SQL_BLOG("http://rss.example/php/nogizaka/RSS/rssblog_dbsql_read.php")

        ,RSS_INSTAGRAM("http://rss.example/php/nogizaka/FILE/instagram_db_list.txt")
        ,RSS_DB_SQL_INSTAGRAM("http://rss.example/php/nogizaka/RSS/rssinstagram_dbsql_read.php")

        // getAddData.php
        ,RSS_GET_ADD_DATA("http://rss.example/php/nogizaka/RSS/getAddData.php")
    }

    /**
     * The ten addresses are concatenated at compile time into one string, separated by commas and
     * with no trailing comma, so a reader must split on "," to get the list back.
     */
    const val LAND_IMAGE_URL = "http://www.images.example/images/back_ground/ngz/land/live42.jpg" +
                                ",http://www.images.example/images/back_ground/ngz/land/live43.jpg" +
                                ",http://www.images.example/images/back_ground/ngz/land/live44.jpg" +
                                ",http://www.images.example/images/back_ground/ngz/land/live45.jpg" +
                                ",http://www.images.example/images/back_ground/ngz/land/live46.jpg" +
                                ",http://www.images.example/images/back_ground/ngz/land/live47.jpg" +
                                ",http://www.images.example/images/back_ground/ngz/land/live48.jpg" +
                                ",http://www.images.example/images/back_ground/ngz/land/live49.jpg" +
                                ",http://www.images.example/images/back_ground/ngz/land/live50.jpg" +
                                ",http://www.images.example/images/back_ground/ngz/land/live51.jpg"

    /**
     * Holds nine addresses but ends with a comma, so Kotlin's split(",") on it yields ten
     * elements, the last one empty.
     */
    const val IMAGE_URL = "http://www.images.example/images/back_ground/ngz/live41.jpg" +
                            ",http://www.images.example/images/back_ground/ngz/live42.jpg" +
                            ",http://www.images.example/images/back_ground/ngz/live43.jpg" +
                            ",http://www.images.example/images/back_ground/ngz/live44.jpg" +
                            ",http://www.images.example/images/back_ground/ngz/live45.jpg" +
                            ",http://www.images.example/images/back_ground/ngz/live46.jpg" +
                            ",http://www.images.example/images/back_ground/ngz/live47.jpg" +
                            ",http://www.images.example/images/back_ground/ngz/live48.jpg" +
                            ",http://www.images.example/images/back_ground/ngz/live49.jpg" +
                            ","

    const val HYOKA_DIALOG_KEY = "hyoka_dialog1"


    /**
     * Each entry holds a string fragment in str; the _HEAD entries are address prefixes, while the
     * _BACK entries and URL_KAKUCHOSHI are suffixes that begin with a dot.
     */
    enum class URL_CONST(val str : String) {

        /**
         * The local-file head points into the app's private files directory under a download
         * folder, so it resolves only on the device after that folder has been filled.
         */
        URL_KAKUCHOSHI(".png")
        ,PHOTO_IMAGE_URL_HEAD("http://www.images.example/html/ngz/")
        ,PHOTO_IMAGE_URL_BACK(".html")

        ,BLOG_URL_RSS_HEAD("http://blog.nogizaka46.com/")
        ,NANAGOGO_URL_HEAD("http://7gogo.jp/")

        // twitter
        ,TWITTER_URL_HEAD("https://mobile.twitter.com/")

        ,PROFILE_URL_BACK(".html")

        // インスタグラム読込
        ,INSTAGRAM_URL_HEAD("https://www.instagram.com/")

        // 卒業生ページ(ダウンロード済みローカルファイル)
        ,SOTSUGYOSEI_PAGE_URL_HEAD("file:///data/data/raldalor.nogizakadaizukan2/files/download/sotsugyosei")

    }

}

/*
 * Holds one feed entry's text fields, link, image URL and SNS id, each starting as an empty
 * string.
 */
package raldalor.nogizakadaizukan2

class RssData {
    var title: String = ""
    var siteTitle: String = ""
    var link: String = ""
    var description: String = ""
    var date: String = ""
    var nameTitle: String = ""
    var imageUrl: String = ""
    var snsId: String = ""
}

/*
 * Orders RssData items by parsing their date text and putting later times first.
 */
package raldalor.util

import raldalor.nogizakadaizukan2.RssData

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date

/**
 * RSSDataを降順にソートするコンパレータ
 */
class StringComparator : Comparator<RssData> {
    constructor()
    constructor(sort: Int)

    override fun compare(data1: RssData, data2: RssData): Int {
        // Dates must look like yyyy.MM.dd HH:mm; a date that fails to parse keeps the current time
        // from Date(), so it sorts as the newest.
        val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm")
        var date2 = Date()
        var date1 = Date()
        try {
            date1 = sdf.parse(data1.date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        try {
            date2 = sdf.parse(data2.date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val compare = date1.time < date2.time
        val equal = date1.time == date2.time
        // Returning ASC when data1 is earlier places it after data2: an item at 10:00 goes behind
        // one at 11:00 the same day.
        return if (compare) {
            ASC
        } else if(equal) {
            0
        } else {
            DESC
        }
    }

    companion object {
        const val ASC = 1
        const val DESC = -1
    }
}

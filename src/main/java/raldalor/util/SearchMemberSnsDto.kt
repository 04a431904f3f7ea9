/*
 * Mutable holder for one SNS entry of a member: the names, the kind of service, its ID and a
 * sotsugyosei value, all nullable.
 */
package raldalor.util

class SearchMemberSnsDto {
    var eijiName: String? = null
    var kanjiName: String? = null
    var kind: String? = null
    var snsId: String? = null
    var sotsugyosei: String? = null

    constructor() {}
    constructor(_eijiName: String?, _kanjiName: String?, _kind: String?, _snsId: String?, _sotsugyosei: String?) {
        eijiName = _eijiName
        kanjiName = _kanjiName
        kind = _kind
        snsId = _snsId
        sotsugyosei = _sotsugyosei
    }

    override fun toString(): String {
        // Null fields print as the literal text null, e.g. kind='null', and the label for
        // kanjiName is written kanjiname.
        return ("SearchMemberSnsDto{" +
                "eijiName='" + eijiName + '\''
                + "kanjiname='" + kanjiName + '\''
                + "kind='" + kind + '\''
                + "snsId='" + snsId + '\''
                + "sotsugyosei='" + sotsugyosei + '\''
                +
                '}')
    }
}

/*
 * Mutable holder for a member's kanji, hiragana and eiji names plus an eijidispname value, each
 * nullable.
 */
package raldalor.util

class SearchMemberDaoDto {
    var kanjiname: String? = null
    var hiragananame: String? = null
    var eijiname: String? = null
    var eijidispname: String? = null

    constructor() {}
    constructor(
        _kanjiname: String?,
        _hiragananame: String?,
        _eijiname: String?,
        _eijidispname: String?
    ) {
        kanjiname = _kanjiname
        hiragananame = _hiragananame
        eijiname = _eijiname
        eijidispname = _eijidispname
    }

    /**
     * Null fields print as the text null, and the fields follow one another with no separator,
     * e.g. kanjiname='null'hiragananame='null'.
     */
    override fun toString(): String {
        return ("SearchMemberDaoDto{" +
                "kanjiname='" + kanjiname + '\'' +
                "hiragananame='" + hiragananame + '\'' +
                "eijiname='" + eijiname + '\'' +
                "eijidispname='" + eijidispname + '\'' +
                '}')
    }
}

/*
 * Mutable holder for one member_sns row: the member's kanji_name, the SNS kind and its ID.
 */
package raldalor.util

class MemberSnsDto {
    var kanji_name: String? = null
    var kind: String? = null
    var sns_id: String? = null
}

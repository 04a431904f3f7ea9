package raldalor.util

/**
 * One row of instagramoshimen: a favourite member's Instagram id.
 */
class InstagramOshimenDaoDto {
    var name: String = ""

    constructor()
    constructor(_name: String) {
        name = _name
    }
}

package raldalor.util

/**
 * One row of blogoshimen: a favourite member's key.
 */
class BlogOshimenDaoDto {
    var name: String = ""

    constructor()
    constructor(_name: String) {
        name = _name
    }
}

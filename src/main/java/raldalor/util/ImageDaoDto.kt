package raldalor.util

/**
 * One row of member_image: the image's name and its PNG bytes.
 */
class ImageDaoDto {
    var name: String? = null
    var image: ByteArray? = null
}

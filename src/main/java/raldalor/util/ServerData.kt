/*
 * Collects MemberDataDto and MemberSnsDto lists together; each starts empty and can be filled or
 * replaced.
 */
package raldalor.util

class ServerData {
    var md = mutableListOf<MemberDataDto>()
    var ms = mutableListOf<MemberSnsDto>()
}

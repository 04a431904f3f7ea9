/*
 * Holds a MemberDataDao and a MemberSnsDao together; both stay null until a caller assigns them.
 */
package raldalor.util

class ServerDaos {
    var mdDao: MemberDataDao? = null
    var msDao: MemberSnsDao? = null
}

/*
 * Describes one student for admin use, including activation code and device lock flag.
 */
package id.sch.sman1pundong.presensi.data

data class AdminStudentItem(
    val id: Int,
    val nis: String,
    val email: String,
    val name: String,
    val className: String,
    val parentPhone: String,
    val activationCode: String,
    val deviceLocked: Boolean
)

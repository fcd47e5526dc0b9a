/*
 * Holds one staff member's identity and role; staffId alone may be null.
 */
package id.sch.sman1pundong.presensi.data

data class StaffProfile(
    val staffId: Int?,
    val username: String,
    val name: String,
    val role: String
)

/*
 * Holds a student's identity fields; unlike StaffProfile, its id is never null.
 */
package id.sch.sman1pundong.presensi.data

data class StudentProfile(
    val id: Int,
    val nis: String,
    val email: String,
    val name: String,
    val className: String
)

/*
 * Holds one attendance record together with the student's identity and class, as a plain immutable
 * value.
 */
package id.sch.sman1pundong.presensi.data

data class AdminAttendanceItem(
    val id: Int,
    val date: String,
    val type: String,
    val status: String,
    val distanceMeters: Int?,
    val source: String,
    val notes: String?,
    val createdAt: String,
    val nis: String,
    val email: String,
    val name: String,
    val className: String
)

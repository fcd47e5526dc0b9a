/*
 * Holds one attendance entry, whose distance and notes may be null.
 */
package id.sch.sman1pundong.presensi.data

data class AttendanceRecord(
    val id: Int,
    val date: String,
    val type: String,
    val status: String,
    val distanceMeters: Int?,
    val notes: String?,
    val createdAt: String
)

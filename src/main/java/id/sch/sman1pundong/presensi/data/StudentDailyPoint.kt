/*
 * Describes a single day's point; masukTime and pulangTime stay null when absent.
 */
package id.sch.sman1pundong.presensi.data

data class StudentDailyPoint(
    val date: String,
    val label: String,
    val status: String,
    val masukTime: String?,
    val pulangTime: String?
)

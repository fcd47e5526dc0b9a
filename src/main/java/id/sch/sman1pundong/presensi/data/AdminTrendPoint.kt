/*
 * Attendance counts by status for one date, paired with a text label.
 */
package id.sch.sman1pundong.presensi.data

data class AdminTrendPoint(
    val date: String,
    val label: String,
    val tepatWaktu: Int,
    val terlambat: Int,
    val izinSakit: Int,
    val alpa: Int,
    val totalMasuk: Int
)

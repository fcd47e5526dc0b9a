/*
 * Bundles a dashboard snapshot: a date, class names, student and attendance counts, a list of
 * trend points and recent attendance items.
 */
package id.sch.sman1pundong.presensi.data

data class AdminDashboardData(
    val date: String,
    val classes: List<String>,
    val totalStudents: Int,
    val totalMasuk: Int,
    val belumMasuk: Int,
    val totalPulang: Int,
    val tepatWaktu: Int,
    val terlambat: Int,
    val izin: Int,
    val sakit: Int,
    val alpa: Int,
    val trend: List<AdminTrendPoint>,
    val recent: List<AdminAttendanceItem>
)

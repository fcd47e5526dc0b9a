/*
 * Groups the integer totals behind one chart; every field is a non-null Int, and hadirPercent is
 * stored as given, not computed here.
 */
package id.sch.sman1pundong.presensi.data

data class StudentChartSummary(
    val days: Int,
    val tepatWaktu: Int,
    val terlambat: Int,
    val izin: Int,
    val sakit: Int,
    val alpa: Int,
    val pulang: Int,
    val totalMasuk: Int,
    val hadirPercent: Int
)

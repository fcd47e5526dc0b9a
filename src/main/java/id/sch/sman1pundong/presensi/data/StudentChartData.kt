/*
 * Pairs one summary with a list of per-day points for one chart.
 */
package id.sch.sman1pundong.presensi.data

data class StudentChartData(
    val summary: StudentChartSummary,
    val daily: List<StudentDailyPoint>
)

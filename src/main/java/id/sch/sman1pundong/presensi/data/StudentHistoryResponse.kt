/*
 * Bundles attendance records with chart data, where chart may be null while items still holds
 * records.
 */
package id.sch.sman1pundong.presensi.data

data class StudentHistoryResponse(
    val items: List<AttendanceRecord>,
    val chart: StudentChartData?
)

/*
 * Bundles one student's profile with today's records and history; chart may be null.
 */
package id.sch.sman1pundong.presensi.data

data class ParentSummaryData(
    val schoolName: String,
    val todayDate: String,
    val student: StudentProfile,
    val todayRecords: List<AttendanceRecord>,
    val history: List<AttendanceRecord>,
    val chart: StudentChartData?
)

/*
 * Holds one gate pass as seven non-null strings, with date and timeOut kept as text.
 */
package id.sch.sman1pundong.presensi.data

data class StudentGatePassItem(
    val passNumber: String,
    val passType: String,
    val reason: String,
    val destination: String,
    val status: String,
    val date: String,
    val timeOut: String
)

/*
 * Groups the gate-pass, ticker and service item lists of one response.
 */
package id.sch.sman1pundong.presensi.data

data class StudentSatudataResponse(
    val gatePasses: List<StudentGatePassItem>,
    val tickers: List<SatudataTickerItem>,
    val services: List<SatudataServiceItem>,
)

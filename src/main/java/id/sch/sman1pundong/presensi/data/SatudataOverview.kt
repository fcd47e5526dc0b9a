/*
 * Holds a list of ticker items and a list of service items together.
 */
package id.sch.sman1pundong.presensi.data

data class SatudataOverview(
    val tickers: List<SatudataTickerItem>,
    val services: List<SatudataServiceItem>
)

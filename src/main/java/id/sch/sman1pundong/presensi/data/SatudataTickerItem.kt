/*
 * Describes one ticker entry with title, date text and location text.
 */
package id.sch.sman1pundong.presensi.data

data class SatudataTickerItem(
    val title: String,
    val dateInfo: String,
    val location: String
)

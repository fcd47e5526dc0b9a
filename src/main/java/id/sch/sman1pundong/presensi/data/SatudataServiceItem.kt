/*
 * Describes one service entry by id, title, description, category, url and icon strings.
 */
package id.sch.sman1pundong.presensi.data

data class SatudataServiceItem(
    val id: Int,
    val title: String,
    val description: String,
    val category: String,
    val url: String,
    val icon: String
)

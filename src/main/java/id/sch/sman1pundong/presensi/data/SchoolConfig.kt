/*
 * Holds school name, coordinates, an integer radius and the check-in deadline and check-out start
 * strings.
 */
package id.sch.sman1pundong.presensi.data

data class SchoolConfig(
    val schoolName: String,
    val schoolLat: Double,
    val schoolLng: Double,
    val radiusMeters: Int,
    val checkinDeadline: String,
    val checkoutStart: String
)

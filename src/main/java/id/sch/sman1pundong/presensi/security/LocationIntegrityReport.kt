/*
 * Outcome of a location check: the allowed flag, mock and emulator flags, and a reason text.
 */
package id.sch.sman1pundong.presensi.security

data class LocationIntegrityReport(
    val allowed: Boolean,
    val isMock: Boolean = false,
    val isEmulator: Boolean = false,
    val reason: String = ""
)

/*
 * Three session kinds: Student and Parent both hold a StudentProfile, Staff a StaffProfile.
 */
package id.sch.sman1pundong.presensi.data

sealed class UserSession {
    data class Student(val profile: StudentProfile) : UserSession()
    data class Parent(val profile: StudentProfile) : UserSession()
    data class Staff(val profile: StaffProfile) : UserSession()
}

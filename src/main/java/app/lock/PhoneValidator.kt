/*
 * Accepts exactly eleven digits starting with 1, e.g. 12345678901 passes while 2345678901 fails.
 */
package app.lock

import java.util.regex.Pattern

class PhoneValidator {

    companion object {
        const val PHONE_PATTERN = "^[1][0-9]{10}$"

        fun isPhoneNumber(phone: String): Boolean {
            val pattern = Pattern.compile(PHONE_PATTERN)
            val matcher = pattern.matcher(phone)
            return matcher.matches()
        }
    }
}

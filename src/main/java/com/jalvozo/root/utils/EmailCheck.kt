package com.jalvozo.root.utils

/**
 * E-mail syntax check. It uses its own regex, the same rule as android.util.Patterns.EMAIL_ADDRESS,
 * so it also works off the device.
 */
object EmailCheck {

    private val EMAIL_ADDRESS = Regex(
        "[a-zA-Z0-9+._%\\-]{1,256}" +
                "@" +
                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"
    )

    fun isEmailValid(email: String): Boolean {
        return EMAIL_ADDRESS.matches(email)
    }
}

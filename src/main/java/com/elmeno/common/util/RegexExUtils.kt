/*
 * Checks whether text is a domain name, a port number, or hex made of whole bytes.
 */
package com.elmeno.common.util

object RegexExUtils {
    private val DOMAIN =
        Regex("^(?=.{1,253}$)([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,63}$")
    /**
     * Each group needs two digits, so an odd count such as "0D0" fails, and so does empty text.
     */
    private val HEX = Regex("^([0-9A-Fa-f]{2})+$")

    fun isDomain(text: String): Boolean = DOMAIN.matches(text)

    /**
     * 1 to 65535, digits only.
     */
    fun isPort(text: String): Boolean =
        text.isNotEmpty() && text.length <= 5 && text.all { it in '0'..'9' } && text.toInt() in 1..65535

    /**
     * Whole bytes of hex digits, e.g. "0D0A".
     */
    fun isValidHexString(text: String): Boolean = HEX.matches(text)
}

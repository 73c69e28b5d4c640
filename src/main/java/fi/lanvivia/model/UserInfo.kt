/*
 * Holds nullable user identity fields and derives an ODC consent flag from odcValue.
 */
package fi.lanvivia.model

data class UserInfo(val username: String? = null,
                    val firstname: String? = null,
                    val lastname: String? = null,
                    val adId: String? = null,
                    val odcValue: String? = null,
                    val accountId: String? = null) {

    /**
     * Exact, case-sensitive match; a null odcValue yields false.
     */
    val isOdcConsentOptedIn: Boolean
        get() = ODC_OPTIN == odcValue

    companion object {

        private const val ODC_OPTIN = "OPTIN"
    }
}

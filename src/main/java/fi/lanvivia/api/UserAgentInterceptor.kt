package fi.lanvivia.api

import android.content.Context
import android.os.Build
import fi.lanvivia.R
import fi.lanvivia.utils.AppStoreHelper
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Makes all requests include a `User-Agent` header identifying the app, OS version and device name.
 */
class UserAgentInterceptor(
    context: Context
) : Interceptor {

    /**
     * Built once per interceptor, so every request gets the same value.
     */
    private val userAgent = buildUserAgent(context)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val modifiedRequest = applyUserAgent(request)
        return chain.proceed(modifiedRequest)
    }

    /**
     * header() replaces any User-Agent already on the request instead of adding a second one.
     */
    private fun applyUserAgent(request: Request): Request =
        request.newBuilder()
            .header("User-Agent", userAgent)
            .build()

    companion object {
        /**
         * Builds the `User-Agent` header given a [context].
         */
        private fun buildUserAgent(context: Context): String {
            // Format arguments in order: app version, Android release, device name.
            return context.getString(
                R.string.user_agent_header,
                "5.14.4",
                Build.VERSION.RELEASE,
                AppStoreHelper.getDeviceName()
            )
        }
    }
}

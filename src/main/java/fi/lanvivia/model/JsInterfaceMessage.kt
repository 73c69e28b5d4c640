/*
 * Models a message made of an action string, which callers compare against the constants below,
 * and an optional parameter list. Parameters are read by index, and an index at or past the end
 * yields an empty string instead of an error; parametersSize decides this and counts a null list
 * as empty.
 */
package fi.lanvivia.model

data class JsInterfaceMessage(
        val action: String = "",
        val parameters: List<Any>? = emptyList()
) {
    /**
     * With parameters null, parametersSize is 0, so every index from 0 up returns "" and the !! is
     * never reached; with two parameters, index 2 gives "" and index 1 gives that element's
     * toString().
     */
    fun getParameter(paramIndex: Int) = if (paramIndex >= parametersSize) "" else parameters!![paramIndex].toString()

    /**
     * Same bounds rule, but returns the raw element typed as Any, so callers must check its type.
     */
    fun getParameterObject(paramIndex: Int) = if (paramIndex >= parametersSize) "" else parameters!![paramIndex]

    val parametersSize get() = parameters?.size ?: 0

    companion object {
        @JvmStatic
        fun withAction(action: String) = JsInterfaceMessage(action)

        const val ACTION_WRITE_COMMENT = "comment:show-form"
        const val ACTION_LOGIN_REQUIRED = "comment:login-required"
        const val ACTION_REGISTER = "comment:register"
        const val ACTION_LOGIN_DONE = "login-done"
        const val ACTION_START_FACEBOOK_LOGIN = "startNativeFacebookTokenFetching"
        const val ACTION_START_GOOGLE_LOGIN = "startNativeGoogleTokenFetching"
        const val ACTION_DISABLE_SWIPING = "disable-swiping"
        const val ACTION_ENABLE_SWIPING = "enable-swiping"
        const val ACTION_SWIPE_CONTEXT = "swipe-context"
        const val ACTION_IMAGES_LOAD = "images:load"
        const val ACTION_COMMENT_LOAD_MORE = "comment:load-more"
        const val ACTION_BODY_LOADED = "body:loaded"
        const val ACTION_BODY_PARSED = "body:parsed"
        const val ACTION_TAB_OPEN = "tab:open"
        const val ACTION_INSTALL_APP = "install-app"
        const val ACTION_RECIPE_SEARCH = "recipe:search"
        const val ACTION_VIDEO_PLAY = "video:play"
        const val ACTION_VIDEO_RESUME = "video:resume"
        const val ACTION_GTM_SEND = "gtm:send"
    }
}

package fi.lanvivia.model

import com.google.gson.annotations.SerializedName

/**
 * A model class representing an article from the Publisher's backend.
 *
 * This class holds various article attributes, such as the basic text contents and the comment widget URL.
 */
data class Article(
        /**
         * Returns the timestamp of the instant when this article was published.
         */
        val publishDate: Long = 0,

        /**
         * Returns true if this article is a breaking news article, false otherwise.
         */
        val isBreakingNews: Boolean = false,

        /**
         * Returns the name of the author of this article.
         */
        val author: String? = null,

        /**
         * Returns the list of pictures contained in the article.
         */
        val pictures: List<Picture> = emptyList(),

        /**
         * Returns the amount of comments on the article.
         */
        val numberOfComments: Int = 0,

        /**
         * Returns true if this article has the comment section enabled in the backend, false
         * otherwise.
         */
        @SerializedName("commentsVisible")
        val isCommentsVisible: Boolean = false,

        /**
         * Returns true if the ending of comment section on this article has already passed, false
         * otherwise.
         */
        @SerializedName("commentingEnded")
        val isCommentingEnded: Boolean = false,

        /**
         * Returns the comment widget URL from the backend.
         */
        val commentWidgetUrl: String? = null,

        /**
         * Returns the page key of the page where this article resides.
         */
        val pageKey: String? = null,

        /**
         * Returns the full category path of the article.
         */
        val fullCategory: String? = null,

        val themeTags: String? = null,

        /**
         * Returns the URL to be shared when the user wants to share the content via the
         * share menu.
         */
        val shareUrl: String? = null,

        /**
         * Returns the URL to be shared when the user wants to share the content via Facebook.
         */
        val facebookUrl: String? = null,

        /**
         * Returns the URL to be shared when the user wants to share the content via Facebook Messenger.
         */
        val facebookMessengerUrl: String? = null,

        /**
         * Returns the URL to be shared when the user wants to share the content via Twitter.
         */
        val twitterUrl: String? = null,

        /**
         * Returns the URL to be shared when the user wants to share the content via WhatsApp.
         */
        val whatsAppUrl: String? = null
) : Cacheable() {
    /** Splits [fullCategory] into its path segments, ignoring leading and trailing slashes. */
    val sectionHierarchy: Array<String>
        get() = fullCategory?.let { category ->
            category.replace("^/|/$".toRegex(), "").split("/".toRegex()).toTypedArray()
        } ?: arrayOf()
}

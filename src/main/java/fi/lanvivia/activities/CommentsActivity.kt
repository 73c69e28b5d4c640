/*
 * Shows an article's comment widget in a WebView, with every input read from the launching intent
 * that buildIntent fills. onCreate finishes at once when no commenting URL was passed; otherwise
 * it sets up the toolbar and WebView, then loads the widget URL, or a blank page plus an error
 * view when offline. While the activity is started, it listens for JavaScript messages from the
 * page; login or registration requests open LoginActivity, and a successful result reloads the
 * widget. onContentReset and main-frame load errors reuse the same blank-page path.
 */
package fi.lanvivia.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import fi.lanvivia.LanviViaApplication
import fi.lanvivia.R
import fi.lanvivia.model.Article
import fi.lanvivia.model.JsInterfaceMessage
import fi.lanvivia.model.Page
import fi.lanvivia.ui.ISWebView
import fi.lanvivia.ui.ISWebViewClient
import fi.lanvivia.ui.JsMessageListener

class CommentsActivity : BaseActivity(), JsMessageListener {

    private lateinit var webView: ISWebView
    private lateinit var coordinator: CoordinatorLayout

    private val commentingUrl: String?
        get() {
            return intent.getStringExtra(COMMENTING_URL)
        }

    /**
     * A missing extra gives 0, so the label becomes "0"; the value is used only in analytics
     * labels.
     */
    private val articleId: String
        get() {
            return intent.getLongExtra(ARTICLE_ID, 0).toString()
        }

    private val isCommentingEnded: Boolean
        get() {
            return intent.getBooleanExtra(COMMENTING_ENDED, false)
        }

    /**
     * An article whose commenting has ended never asks for the open form, whatever the action
     * extra says.
     */
    private val isWriteCommentAction: Boolean
        get() {
            return !isCommentingEnded && action == ACTION_WRITE_COMMENT
        }

    private val action: String?
        get() {
            return intent.getStringExtra(ACTION)
        }

    private val toolbarColor: Int?
        get() {
            // -1 is the default for an absent extra, so a colour whose int value is -1 cannot be
            // told apart from none and leaves the toolbar unchanged.
            val color = intent.getIntExtra(TOOLBAR_COLOR, -1)
            return if (color == -1) null else color
        }

    private val commentWidgetUrl: String
        get() {
            val userManager = this.userManager

            val params = listOf(
                    "loggedIn=${userManager.isLoggedIn}",
                    "commentFormOpen=$isWriteCommentAction")

            // Parameters are appended with a leading "&", so "…?id=5" becomes
            // "…?id=5&loggedIn=true&commentFormOpen=false". isLoggedIn is read on each call, so
            // the reload after login sends loggedIn=true.
            return commentingUrl + params.joinToString(prefix = "&", separator = "&")
        }

    private fun loadComments() {
        val networkUtils = this.networkUtils

        // Connectivity is checked on every load rather than cached, so a reload reacts to the
        // current network state.
        if (networkUtils.isNetworkConnected) {
            val url = commentWidgetUrl
            webView.loadUrl(url)
        } else {
            showBlankPage()
        }
    }

    private fun showBlankPage() {
        webView.loadUrl("about:blank")
        webView.visibility = View.GONE
        // Hides the WebView and hands the error display to BaseActivity's handleLoadError,
        // anchored on the coordinator.
        handleLoadError(null, networkUtils, getCoordinatorView())
    }

    private fun setupToolbar2() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Set only when buildIntent supplied a colour; otherwise the theme's toolbar colour stays.
        toolbarColor?.let {
            screenController.setToolbarColor(this, it)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView = findViewById(R.id.webview)
        webView.setWebViewClient(CommentsWebViewClient(webView))
        // The indicator stays visible until onPageFinished in CommentsWebViewClient hides it.
        webView.showLoadingIndicator()
        val settings = webView.settings
        settings.javaScriptEnabled = true
    }

    private fun launchLogin(isRegistration: Boolean = false) {
        val i = LoginActivity.createIntent(this, isRegistration)
        // Request code 101 is matched in onActivityResult to reload the widget after a successful
        // login.
        startActivityForResult(i, 101)
    }

    // Lifecycle methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_comments)

        // Assigned before any path that can reach handleLoadError.
        loadingView = findViewById(R.id.retryLayout)
        coordinator = findViewById(R.id.coordinator)

        // Calling finish() inside onCreate skips onStart and onStop, so the uninitialised webView
        // is never touched on this path.
        if (commentingUrl == null) {
            Toast.makeText(this, R.string.comments_url_missing, Toast.LENGTH_SHORT).show()

            val label = "commentWidgetUrl missing in article JSON (${articleId})"
            analytics.trackAction("application", "warn", label)
            finish()
            return
        }

        setupSwipeBackPager()
        setupToolbar2()

        setupWebView()
        loadComments()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only show-comments launches clear the comments-open flag on the application's lifecycle
        // helper; write-comment launches leave it unchanged.
        if (action == ACTION_SHOW_COMMENTS) {
            (applicationContext as LanviViaApplication).lifecycleHelper.setCommentsOpen(false)
        }
    }

    override fun onStart() {
        super.onStart()
        // The listener is attached only between onStart and onStop, so page messages can start
        // LoginActivity only while the activity is started.
        webView.setJavascriptEventListener(this)
    }

    override fun onStop() {
        webView.setJavascriptEventListener(null)
        super.onStop()
    }

    // Intent stuff

    companion object {
        private val className = CommentsActivity::class.java.simpleName

        private const val COMMENTING_URL = "commenting_url"
        private const val ARTICLE_ID = "article_id"
        private const val COMMENTING_ENDED = "commentingEnded"
        private const val ACTION = "action"
        private const val TOOLBAR_COLOR = "toolbarColor"

        private const val ACTION_WRITE_COMMENT = "write-comment"
        private const val ACTION_SHOW_COMMENTS = "show-comments"

        @JvmStatic
        fun buildIntent(c: Context, article: Article, message: JsInterfaceMessage, page: Page?): Intent {
            val i = Intent(c, CommentsActivity::class.java)
            i.putExtra(COMMENTING_URL, article.commentWidgetUrl)
            i.putExtra(ARTICLE_ID, article.id)
            i.putExtra(COMMENTING_ENDED, article.isCommentingEnded)
            // Matching uses contains, so any action text that includes "comment:show-form" opens
            // the form; every other action shows the list.
            val iCommentAction = if (message.action.contains("comment:show-form")) ACTION_WRITE_COMMENT else ACTION_SHOW_COMMENTS
            i.putExtra(ACTION, iCommentAction)
            // A toolbar colour is passed only for pages whose section hierarchy root is
            // "menaiset".
            if (page != null && page.sectionHierarchyRoot == "menaiset") {
                i.putExtra(TOOLBAR_COLOR, page.color)
            }
            return i
        }
    }

    // JsMessageListener & co.

    override fun onMessage(message: JsInterfaceMessage) {
        // The first match wins; actions that match neither string are ignored.
        if (message.action.contains("comment:login-required")) {
            launchLogin()
        } else if (message.action.contains("comment:register")) {
            launchLogin(isRegistration = true)
        }
    }

    override fun getCoordinatorView(): View {
        return coordinator
    }

    // BaseActivity overrides

    override fun onContentReset() {
        val networkUtils = this.networkUtils

        if (networkUtils.isNetworkConnected) {
            // Unlike loadComments, this restores the indicator and the visibility that
            // showBlankPage removed.
            webView.showLoadingIndicator()
            webView.visibility = View.VISIBLE
            webView.loadUrl(commentWidgetUrl)
        } else {
            showBlankPage()
        }
    }

    // BaseActivity overrides

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed login leaves the widget as it is.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            analytics.trackAction("comments", "login done", articleId)
            loadComments()
        }
    }

    // ISWebViewClient overrides

    inner class CommentsWebViewClient(webView: ISWebView) : ISWebViewClient(webView, remoteConfig) {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            webView.hideLoadingIndicator()
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // A main-frame error replaces the whole widget with the blank page and error
            // view.
            if (request.isForMainFrame) {
                showBlankPage()
            }
        }
    }
}

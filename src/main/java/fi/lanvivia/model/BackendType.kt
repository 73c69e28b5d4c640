/*
 * Lists the selectable backends, each with a base URL and a configuration file name; only
 * PRODUCTION names a file. url is mutable, and every entry returns the same credentials.
 */
package fi.lanvivia.model

enum class BackendType(var url: String, val confFilename: String) {
    PRODUCTION("https://api.newsapp.example", "production_configuration.json"),
    TEST("https://api-test.newsapp.example", ""),
    TEST2("https://api-test2.newsapp.example", ""),
    TEST3("https://api-test3.newsapp.example", ""),
    QA("https://api-qa.newsapp.example", ""),
    CUSTOM("https://api.newsapp.example", "");

    val backendPassword: String
        get() = "<backend-password>"

    val backendUsername: String
        get() = "<backend-username>"

    companion object {
        const val REST_API_VERSION = 1
    }
}

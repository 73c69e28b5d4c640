/*
 * Wraps the MALApi Retrofit interface and a raw OkHttpClient, adding an Accept header chosen from
 * the device type and, for HTML, from the font size and connection type. Every JSON call goes
 * through getAcceptHeader, which delegates to resolveAcceptHeader. That method also rewrites the
 * two content-type fields shared by all calls, and buildHtmlAcceptHeader then reads one of them.
 * Only api and deviceInfo come through the constructor; httpClient, preferenceManager,
 * textSettings and networkUtils are set afterwards by MALClientInjector. The HTML path and
 * executeRequest need those fields set before use.
 */
package fi.lanvivia.api;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import fi.lanvivia.model.Configuration;
import fi.lanvivia.model.FacsimileMetadata;
import fi.lanvivia.model.LatestFacsimileIssue;
import fi.lanvivia.model.Page;
import fi.lanvivia.model.UserInfo;
import fi.lanvivia.model.apiresponses.ArticleResponse;
import fi.lanvivia.model.apiresponses.ArticlesResponse;
import fi.lanvivia.model.apiresponses.CacheKeyResponse;
import fi.lanvivia.model.apiresponses.CacheableResponse;
import fi.lanvivia.model.apiresponses.MenuResponse;
import fi.lanvivia.model.apiresponses.WidgetArticlesResponse;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;

public class MALClient {
  private final MALApi api;
  /**
   * Left null by the constructor and filled by MALClientInjector.injectHttpClient; executeRequest
   * dereferences it.
   */
  OkHttpClient httpClient;
  PreferenceManager preferenceManager;
  /**
   * Overwritten on every resolveAcceptHeader call rather than fixed at construction, so its value
   * reflects the tablet and two-lane choice of the most recent call.
   */
  private String jsonContentType;
  private String htmlContentType;
  DeviceInfo deviceInfo;
  FontManager textSettings;
  NetworkUtils networkUtils;

  public MALClient(MALApi api, DeviceInfo deviceInfo) {
    this.api = api;
    this.deviceInfo = deviceInfo;
  }

  /**
   * Reads htmlContentType, so it is only reached from resolveAcceptHeader after that field has
   * been assigned. It also dereferences the injected textSettings, preferenceManager and
   * networkUtils.
   */
  private String buildHtmlAcceptHeader() {
    String header = "";

    header += htmlContentType;

    // Font class and connection type are appended as accept header parameters.
    header += ";font-class=";
    // FontManager turns the font size stored in preferences into a name, which is sent as the
    // font-class parameter.
    header += textSettings.getFontSizeName(preferenceManager.getFontSize());

    // Whatever string connectionSpeedParam returns is appended as is; this method adds no
    // separator before it.
    header += networkUtils.getConnectionType().connectionSpeedParam();

    return header;
  }

  private String getAcceptHeader(ResponseType type) {
    return resolveAcceptHeader(type, false);
  }

  /**
   * Tablets get one of two media-type pairs depending on twoLaneMode, while phones always get the
   * phone pair and ignore twoLaneMode. For example, a tablet asking for HTML with twoLaneMode true
   * gets the two-lane HTML type followed by ";font-class=", the font name and the connection
   * suffix. A JSON request returns the bare JSON type.
   */
  private String resolveAcceptHeader(ResponseType type, boolean twoLaneMode) {
    if (deviceInfo.getType() == DeviceInfo.DeviceType.TABLET) {
      if (twoLaneMode) {
        htmlContentType = "application/vnd.examplenews.tablet.android.two.lanes+html";
        jsonContentType = "application/vnd.examplenews.tablet.android.two.lanes+json";
      } else {
        htmlContentType = "application/vnd.examplenews.tablet.android+html";
        jsonContentType = "application/vnd.examplenews.tablet.android+json";
      }
    } else {
      htmlContentType = "application/vnd.examplenews.phone.android+html";
      jsonContentType = "application/vnd.examplenews.phone.android+json";
    }

    return ((type == ResponseType.HTML) ? buildHtmlAcceptHeader() : jsonContentType);
  }

  Observable<Response<ArticleResponse>> getArticle(long id) {
    String acceptHeader = getAcceptHeader(ResponseType.JSON);
    return api.getArticle(1, acceptHeader, id);
  }

  /**
   * Blocks the calling thread. It returns the body only for a 2xx response, and returns null both
   * for other statuses and for any thrown exception, which is printed.
   */
  ArticleResponse getArticleSync(long id) {
    String acceptHeader = getAcceptHeader(ResponseType.JSON);
    try {
      Call<ArticleResponse> call = api.getArticleResponse(1, acceptHeader, id);
      Response<ArticleResponse> response = call.execute();
      if (response.isSuccessful()) {
        return response.body();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  Observable<Response<ArticlesResponse>> getArticles(String ids) {
    String acceptHeader = getAcceptHeader(ResponseType.JSON);
    return api.getArticles(acceptHeader, ids);
  }

  public Observable<Response<CacheKeyResponse>> getCacheKeyForArticle(long articleId) {
    String acceptHeader = getAcceptHeader(ResponseType.JSON);
    return api.getCacheKeyForArticle(1, acceptHeader, articleId);
  }

  public Observable<Response<CacheKeyResponse>> getCacheKeyForPage(long pageId) {
    String acceptHeader = getAcceptHeader(ResponseType.JSON);
    return api.getCacheKeyForPage(1, acceptHeader, pageId);
  }

  Observable<Response<CacheableResponse>> getCacheables(String keys) {
    String acceptHeader = getAcceptHeader(ResponseType.JSON);
    return api.getCacheables(acceptHeader, keys);
  }

  Observable<Response<Configuration>> getConfiguration() {
    String acceptHeader = getAcceptHeader(ResponseType.JSON);
    return api.getConfiguration(1, acceptHeader);
  }

  public Observable<Response<FacsimileMetadata>> getFacsimileMetadata(String publicationCode, String[] pageCodes) {
    String acceptHeader = getAcceptHeader(ResponseType.JSON);
    return api.getFacsimileMetadata(acceptHeader, publicationCode, pageCodes);
  }

  /**
   * Unlike the JSON calls, this bypasses MALApi and executes the URL on the injected OkHttpClient
   * with a single Accept header built for either the two-lane or the normal layout. The body is
   * read as a string without a status check.
   */
  String fetchHtml(String url, boolean isTwoLanes) throws Exception {
    String acceptHeader = resolveAcceptHeader(ResponseType.HTML, isTwoLanes);
    Map<String, String> headers = new HashMap<>();
    headers.put("Accept", acceptHeader);
    okhttp3.Response response = executeRequest(url, headers);
    return response.body().string();
  }

  public Observable<Response<List<LatestFacsimileIssue>>> getLatestFacsimiles() {
    String acceptHeader = getAcceptHeader(ResponseType.JSON);
    return api.getLatestFacsimiles(acceptHeader);
  }

  Observable<Response<MenuResponse>> getMenu() {
    String acceptHeader = getAcceptHeader(ResponseType.JSON);
    return api.getMenu(1, acceptHeader);
  }

  Observable<Response<Page>> getPage(long id, boolean noCache) {
    String acceptHeader = getAcceptHeader(ResponseType.JSON);
    // "no-cache" is passed only when noCache is true; otherwise null goes to the API method.
    String cacheControl = (noCache) ? "no-cache" : null;
    return api.getPage(1, acceptHeader, id, cacheControl);
  }

  Observable<Response<Page>> getPageForDirectUrl(String url) {
    String acceptHeader = getAcceptHeader(ResponseType.JSON);
    return api.getPageForDirectUrl(acceptHeader, url);
  }

  Observable<Response<Page>> getPageForUrl(String url) {
    String acceptHeader = getAcceptHeader(ResponseType.JSON);
    return api.getPageForUrl(1, acceptHeader, url);
  }

  /**
   * Synchronous. Each map entry is added with addHeader, and the call runs through
   * FirebasePerfOkHttpClient so Firebase Performance Monitoring records it. The returned response
   * is not closed here.
   */
  public okhttp3.Response executeRequest(String url, Map<String, String> headers) throws Exception {
    Request.Builder builder = new Request.Builder().url(url);
    for (Map.Entry<String, String> header : headers.entrySet()) {
      builder.addHeader(header.getKey(), header.getValue());
    }

    Request request = builder.build();
    return FirebasePerfOkHttpClient.execute(httpClient.newCall(request));
  }

  Observable<Response<UserInfo>> getUserInfo() {
    String acceptHeader = getAcceptHeader(ResponseType.JSON);
    return api.getUserinfo(acceptHeader);
  }

  Observable<Response<WidgetArticlesResponse>> getWidgetArticles(long widgetId, int articleCount) {
    String acceptHeader = getAcceptHeader(ResponseType.JSON);
    return api.getWidgetArticles(1, acceptHeader, widgetId, articleCount);
  }

  void logout(String session) {
    // The session value is sent as the is_auth_session cookie.
    String cookie = "is_auth_session=" + session;
    // Enqueued asynchronously with empty callbacks, so neither success nor failure is observed,
    // and the method returns before the request finishes.
    api.logout(cookie).enqueue(new Callback<Void>() {
      @Override
      public void onFailure(Call<Void> call, Throwable t) {
      }

      @Override
      public void onResponse(Call<Void> call, Response<Void> response) {
      }
    });
  }
}

/*
 * Retrofit declaration of the backend's HTTP endpoints. Most paths start with /v{apiVersion}, so
 * the caller picks the API version per call, and every call takes its Accept header value from the
 * caller. Methods returning Observable<Response<T>> give the caller the status code and headers,
 * because Retrofit's RxJava adapter delivers non-2xx replies as a Response rather than as an
 * error. The two Call methods run only when executed or enqueued.
 */
package fi.lanvivia.api;

import fi.lanvivia.model.Configuration;
import fi.lanvivia.model.FacsimileMetadata;
import fi.lanvivia.model.LatestFacsimileIssue;
import fi.lanvivia.model.Page;
import fi.lanvivia.model.UserInfo;
import fi.lanvivia.model.apiresponses.ArticleImagesResponse;
import fi.lanvivia.model.apiresponses.ArticleResponse;
import fi.lanvivia.model.apiresponses.ArticlesResponse;
import fi.lanvivia.model.apiresponses.CacheKeyResponse;
import fi.lanvivia.model.apiresponses.CacheableResponse;
import fi.lanvivia.model.apiresponses.MenuResponse;
import fi.lanvivia.model.apiresponses.WidgetArticlesResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface MALApi {

    /**
     * Version 3 makes the path /v3/menu. The leading slash resolves the path from the host root,
     * dropping any path that is part of the base URL.
     */
    @GET("/v{apiVersion}/menu")
    Observable<Response<MenuResponse>> getMenu(
            @Path("apiVersion") int version,
            @Header("Accept") String requestType);

    @GET("/v{apiVersion}/conf")
    Observable<Response<Configuration>> getConfiguration(
            @Path("apiVersion") int version,
            @Header("Accept") String requestType);

    @GET("/v{apiVersion}/articles/{id}/pictures")
    Observable<Response<ArticleImagesResponse>> getImagesFromArticle(
            @Path("apiVersion") int version,
            @Header("Accept") String requestType,
            @Path("id") long articleId);

    @GET("/v{apiVersion}/articles/{id}")
    Observable<Response<ArticleResponse>> getArticle(
            @Path("apiVersion") int version,
            @Header("Accept") String requestType,
            @Path("id") long articleId);

    @GET
    Observable<Response<ArticleResponse>> getArticle(
            @Header("Accept") String requestType,
            @Url String path);

    @GET("/v{apiVersion}/articles/{id}/cachekey")
    Observable<Response<CacheKeyResponse>> getCacheKeyForArticle(
            @Path("apiVersion") int version,
            @Header("Accept") String requestType,
            @Path("id") long articleId);

    @GET
    Observable<Response<ArticlesResponse>> getArticles(
            @Header("Accept") String requestType,
            @Url String path);

    @GET
    Observable<Response<CacheableResponse>> getCacheables(
            @Header("Accept") String requestType,
            @Url String path);

    /**
     * The Cache-Control value comes from the caller, and Retrofit leaves the header out when the
     * value is null.
     */
    @GET("/v{apiVersion}/pages/{id}")
    Observable<Response<Page>> getPage(
            @Path("apiVersion") int version,
            @Header("Accept") String requestType,
            @Path("id") long pageId,
            @Header("Cache-Control") String cacheControl
    );

    @GET
    Observable<Response<Page>> getPageForDirectUrl(
            @Header("Accept") String requestType,
            @Url String url
    );

    @GET("/v{apiVersion}/pages/{id}/cachekey")
    Observable<Response<CacheKeyResponse>> getCacheKeyForPage(
            @Path("apiVersion") int version,
            @Header("Accept") String requestType,
            @Path("id") long pageId);

    /**
     * count becomes a query parameter, so page 7 with count 5 requests
     * /v{apiVersion}/pages/7/widget?count=5.
     */
    @GET("/v{apiVersion}/pages/{id}/widget")
    Observable<Response<WidgetArticlesResponse>> getWidgetArticles(
            @Path("apiVersion") int version,
            @Header("Accept") String requestType,
            @Path("id") long pageId,
            @Query("count") int count);

    @GET("/v{apiVersion}/page/for/key/{key}")
    Observable<Response<Page>> getPageForKey(
            @Path("apiVersion") int version,
            @Header("Accept") String requestType,
            @Path("key") String key);

    /**
     * encoded = true inserts url without percent-encoding. The caller must encode it, and any
     * slashes it contains stay path separators.
     */
    @GET("/v{apiVersion}/page/for/url/{url}")
    Observable<Response<Page>> getPageForUrl(
            @Path("apiVersion") int version,
            @Header("Accept") String requestType,
            @Path(value = "url", encoded = true) String url);

    @GET("/rest/facsimiles/latest/all")
    Observable<Response<List<LatestFacsimileIssue>>> getLatestFacsimiles(
            @Header("Accept") String requestType
    );

    /**
     * The fixed no-cache header is sent along with the caller's Accept header. Each variants
     * element becomes its own query pair, so {a, b} gives ?variants=a&variants=b.
     */
    @GET("/rest/facsimiles/uuid/{uuid}")
    @Headers("Cache-Control: no-cache")
    Observable<Response<FacsimileMetadata>> getFacsimileMetadata(
            @Header("Accept") String requestType,
            @Path("uuid") String uuid,
            @Query("variants") String[] variants
    );

    @GET("/rest/auth/userinfo")
    Observable<Response<UserInfo>> getUserinfo(
            @Header("Accept") String requestType
    );

    /**
     * Sends the given value as the Cookie header, and the Void body is discarded.
     */
    @GET("/rest/auth/logout")
    Call<Void> logout(@Header("Cookie") String sessionCookie);

    /**
     * Same endpoint as the versioned getArticle, but returned as a Call that the caller executes
     * synchronously or enqueues itself.
     */
    @GET("/v{apiVersion}/articles/{id}")
    retrofit2.Call<ArticleResponse> getArticleResponse(@Path("apiVersion") int version,
                                                       @Header("Accept") String requestType,
                                                       @Path("id") long articleId);

}

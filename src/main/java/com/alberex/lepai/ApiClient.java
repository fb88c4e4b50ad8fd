/*
 * Builds HTTPS endpoint URLs for the app's REST API and sends each request through one shared
 * AsyncHttpClient held by a lazily created singleton. Each public endpoint method joins a path
 * onto the versioned base URL, then passes the caller's RequestParams and JsonResponseHandler
 * straight to the client, so results arrive asynchronously through the handler's callbacks. The
 * version check goes to a separate absolute URL, and fetchBlobs only returns a URL without sending
 * anything. Because every caller shares the one client, cancelRequest stops all in-flight
 * requests, not just the caller's own.
 */
package com.alberex.lepai;

import com.alberex.lepai.handler.JsonResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class ApiClient {

    /**
     * Both hosts are read from system properties once, when the class loads, and fall back to the
     * given defaults when a property is unset; setting the property later has no effect.
     */
    private static final String API_DOMAIN_ANONYMOUS = System.getProperty("lepai.api.domain", "api.service.example");
    private static final String URL_API_UPDATE = System.getProperty("lepai.update.url", "https://appinn.partner.example/app/android/GA/latest");
    private static final String URL_API_LOGIN = "/login";
    private static final String URL_API_PROFILE = "/profile";
    private static final String URL_API_ALBUMS = "/albums";
    private static final String URL_API_CLIPS = "/clips";
    private static final String URL_API_CHOICES = "/choices";
    private static final String URL_API_FILMS = "/films";

    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed client.
     */
    private static volatile ApiClient instance;

    private AsyncHttpClient asyncHttpClient;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from both constructing a client.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    private ApiClient() {
        asyncHttpClient = new AsyncHttpClient();
        // With URL encoding off, the library sends the built URL as it is, so callers must pass
        // tokens, ids and filenames that are already URL-safe.
        asyncHttpClient.setURLEncodingEnabled(false);
        // 20000 ms socket timeout; a failed request is retried at most 2 more times, with 2000 ms
        // between attempts.
        asyncHttpClient.setTimeout(20000);
        asyncHttpClient.setMaxRetriesAndTimeout(2, 2000);

    }

    private String jointAnonymousUrl(String apiName) {
        return "https://" + API_DOMAIN_ANONYMOUS + "/v1" + apiName;
    }

    public String fetchBlobs(String id) {
        return jointAnonymousUrl("/blobs/").replace("/v1", "") + id;
    }

    public void invokeLogin(RequestParams params, JsonResponseHandler handler) {
        this.asyncHttpClient.post(jointAnonymousUrl(URL_API_LOGIN), params, handler);
    }

    public void fetchProfile(RequestParams params, JsonResponseHandler handler) {
        this.asyncHttpClient.get(jointAnonymousUrl(URL_API_PROFILE), params, handler);
    }

    public void searchAlbums(RequestParams params, JsonResponseHandler handler) {
        this.asyncHttpClient.get(jointAnonymousUrl(URL_API_ALBUMS), params, handler);
    }

    public void searchClips(RequestParams params, JsonResponseHandler handler) {
        this.asyncHttpClient.get(jointAnonymousUrl(URL_API_CLIPS), params, handler);
    }

    public void fetchChoices(RequestParams params, JsonResponseHandler handler) {
        this.asyncHttpClient.get(jointAnonymousUrl(URL_API_CHOICES), params, handler);
    }

    /**
     * Example: albumId 42 gives ".../v1/albums/42/clips".
     */
    public void fetchClipsByAlbumsId(RequestParams params, int albumId, JsonResponseHandler handler) {
        this.asyncHttpClient.get(jointAnonymousUrl(URL_API_ALBUMS) + "/" + albumId + "/clips", params, handler);
    }

    /**
     * The token goes in the query string while params form the POST body; for clipId 7 the path is
     * ".../v1/clips/7/films?token=...".
     */
    public void invokeFilmPost(RequestParams params, String token, int clipId, JsonResponseHandler handler) {
        this.asyncHttpClient.post(jointAnonymousUrl(URL_API_CLIPS) + "/" + clipId + "/films?token=" + token, params, handler);
    }

    public void fetchFilms(RequestParams params, JsonResponseHandler handler) {
        this.asyncHttpClient.get(jointAnonymousUrl(URL_API_FILMS).concat("/my"), params, handler);
    }

    /**
     * The film id and token are in the URL; params are still passed to the DELETE call.
     */
    public void deleteFilm(RequestParams params, String token, int filmId, JsonResponseHandler handler) {
        this.asyncHttpClient.delete(jointAnonymousUrl(URL_API_FILMS) + "/" + filmId + "?token=" + token, params, handler);
    }

    public void fetchVersion(RequestParams params, JsonResponseHandler handler) {
        // Uses the absolute update URL as it is, not the versioned API base.
        asyncHttpClient.get(URL_API_UPDATE, params, handler);
    }

    public void cancelRequest() {
        // true lets running requests be interrupted, not merely dropped from the queue.
        this.asyncHttpClient.cancelAllRequests(true);
    }

}

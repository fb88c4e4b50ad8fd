/*
 * Shared base for the Robolectric tests. A static initializer sets the JSSE trust store
 * properties, starts one local HTTPS server and writes its port into the lepai.api.domain and
 * lepai.update.url system properties, so every subclass talks to that one server. Helpers log in,
 * post a film and list a user's films through the ApiClient singleton. Each helper registers a
 * handler, then calls await, which idles the main looper until the handler has stored a result.
 * The helpers need the server running, so a test that stops it must start it again.
 */
package com.alberex.lepai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alberex.lepai.entity.Film;
import com.alberex.lepai.entity.Films;
import com.alberex.lepai.handler.FilmHandler;
import com.alberex.lepai.handler.FilmsHandler;
import com.alberex.lepai.handler.LoginHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.LepaiServer;

/** Starts the stand-in server once, trusts its key and points the app's two hosts at it. */
public abstract class AppTest {

    /**
     * Static and not final because ChoiceActivityTest replaces it with a server restarted on the
     * same port after stopping this one.
     */
    protected static LepaiServer server;

    static {
        // The JSSE default trust store is read once, when first needed, so these properties must
        // be set before any HTTPS connection is made.
        System.setProperty("javax.net.ssl.trustStore", "stubs/server/lepai.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "lepai-stand-in");
        try {
            // The properties below use whatever port the server reports after start(0), not a
            // fixed number.
            server = LepaiServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("lepai.api.domain", "127.0.0.1:" + server.port());
        System.setProperty("lepai.update.url", "https://127.0.0.1:" + server.port() + "/app/android/GA/latest");
    }

    /** Runs the main looper until the condition holds, at most ten seconds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds from now. The condition is checked before each idle, so a
        // condition that is already true returns at once without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Handler callbacks posted to the main looper only run when it idles. The 20 ms sleep
            // gives work off the main thread time to progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Logs in with a WeChat code through the app's client and returns the token. */
    protected static String login(String code) throws Exception {
        // A one-element array lets the anonymous handler set a value that this method then reads.
        // It stays null until onSuccess runs, and that is what await polls for.
        final String[] token = new String[1];
        RequestParams params = new RequestParams();
        params.put("code", code);
        ApiClient.getInstance().invokeLogin(params, new LoginHandler() {
            @Override
            public void onSuccess(String result) {
                token[0] = result;
            }
        });
        // A failed login never sets the token, so this ends in the timeout AssertionError rather
        // than returning null.
        await(() -> token[0] != null);
        return token[0];
    }

    /** Posts a small film for the clip through the app's client. */
    protected static Film postFilm(String token, int clipId) throws Exception {
        final Film[] film = new Film[1];
        // The film's content is three arbitrary bytes in a temporary .mp4 file, sent as the
        // multipart "film" part.
        File file = File.createTempFile("film", ".mp4");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        RequestParams params = new RequestParams();
        params.put("film", file);
        ApiClient.getInstance().invokeFilmPost(params, token, clipId, new FilmHandler() {
            @Override
            public void onSuccess(Film result) {
                film[0] = result;
            }
        });
        await(() -> film[0] != null);
        return film[0];
    }

    /** The server's films of this user, through the app's client. */
    protected static List<Film> myFilms(String token) throws Exception {
        // A list is used rather than a nullable holder so that an empty film list still counts as
        // a reply. await waits for one entry in this outer list, not for any films.
        final List<List<Film>> films = new java.util.ArrayList<>();
        RequestParams params = new RequestParams();
        params.put("token", token);
        ApiClient.getInstance().fetchFilms(params, new FilmsHandler() {
            @Override
            public void onSuccess(Films result) {
                films.add(result.films);
            }
        });
        await(() -> !films.isEmpty());
        return films.get(0);
    }
}

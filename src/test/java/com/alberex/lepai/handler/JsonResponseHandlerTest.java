/*
 * Calls the JSON response handlers' callbacks directly with hand-written bodies and records what
 * reaches the typed callbacks in one field. A body with error 0 and the payload key gives the
 * typed result. Any other error value fails with status -1001, and error 0 with no payload fails
 * with -1. A transport failure keeps its HTTP status and the cause's message.
 */
package com.alberex.lepai.handler;

import static org.junit.Assert.assertEquals;

import com.alberex.lepai.AppTest;
import com.alberex.lepai.entity.Build;
import com.alberex.lepai.entity.Profile;
import com.alberex.lepai.exception.BaseException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class JsonResponseHandlerTest extends AppTest {

    /**
     * Holds either the parsed payload or the BaseException, whichever typed callback ran last.
     * Tests cast it to the type they expect.
     */
    private Object result;

    private ProfileHandler profileHandler() {
        return new ProfileHandler() {
            @Override
            public void onSuccess(Profile profile) {
                result = profile;
            }

            @Override
            public void onFailure(BaseException e) {
                result = e;
            }
        };
    }

    /**
     * Sends a 200 response with the body and returns the failure's status code. The cast throws if
     * the body succeeded instead.
     */
    private int failureCode(String body) throws Exception {
        profileHandler().onSuccess(200, null, new JSONObject(body));
        return ((BaseException) result).getStatusCode();
    }

    @Test
    public void readsThePayloadUnderItsKey() throws Exception {
        // The payload sits under a key named for its type: "profile" here, and "token" for the
        // login handler below.
        profileHandler().onSuccess(200, null, new JSONObject("{\"error\":0,\"profile\":{\"id\":7,\"nickname\":\"乐\"}}"));
        assertEquals("乐", ((Profile) result).nickname);
        new LoginHandler() {
            @Override
            public void onSuccess(String token) {
                result = token;
            }
        }.onSuccess(200, null, new JSONObject("{\"error\":0,\"token\":\"tok-1\"}"));
        assertEquals("tok-1", result);
    }

    @Test
    public void aMissingNullNonZeroOrMalformedErrorFailsWith1001() throws Exception {
        // Even a 200 reply fails unless error is the number 0, whatever else the body holds.
        assertEquals(-1001, failureCode("{\"profile\":{}}"));
        assertEquals(-1001, failureCode("{\"error\":null,\"profile\":{}}"));
        assertEquals(-1001, failureCode("{\"error\":401,\"profile\":{}}"));
        assertEquals(-1001, failureCode("{\"error\":\"x\",\"profile\":{}}"));
    }

    @Test
    public void errorZeroWithoutThePayloadFailsWithMinusOne() throws Exception {
        // error 0 passes the first check, so a missing "profile" key is a separate failure, -1.
        assertEquals(-1, failureCode("{\"error\":0}"));
    }

    @Test
    public void aTransportFailureKeepsTheStatusCodeAndMessage() {
        // A 503 with the body "busy": the code comes from the status, and the message comes from
        // the IOException rather than the body.
        profileHandler().onFailure(503, null, "busy", new IOException("down"));
        assertEquals(503, ((BaseException) result).getStatusCode());
        assertEquals("down", ((BaseException) result).getMessage());
    }

    @Test
    public void theBuildHandlerReadsTheSameBody() throws Exception {
        new BuildHandler() {
            @Override
            public void onSuccess(Build build) {
                result = build;
            }

            @Override
            public void onFailure(BaseException e) {
                result = e;
            }
        }.onSuccess(200, null, new JSONObject("{\"error\":0}"));
        // Unlike the profile handler, this result is awaited, so the build handler may deliver it
        // through the main looper rather than during the call.
        await(() -> result != null);
        assertEquals(-1, ((BaseException) result).getStatusCode());
    }
}

/*
 * Test helper shared by the online tests: start brings up the Node server once per JVM,
 * signUpGuest creates and stores a guest session, and waitFor pumps the main looper until an
 * asynchronous reply lands. Tests call start in @BeforeClass before any network step.
 */
package com.evvodor.chess;

import android.content.Context;
import android.os.Looper;

import com.evvodor.chess.common.data.LoginResult;
import com.evvodor.chess.common.data.User;
import com.evvodor.chess.common.model.SignUpRequset;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import session.SessionManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stand-in server on 127.0.0.1:8408 (started unless one answers there; stopped when the
 * tests end), a signed-up guest, and waiting for replies on the main looper.
 */
public class TestServer {

    /**
     * Synchronized so test classes starting at the same time launch one server. Dependencies are
     * installed only when node_modules is missing, and output goes to target/server.log. Polls for
     * at most 100 × 100 ms = 10 s and returns even if the server never answers.
     */
    public static synchronized void start() throws Exception {
        if (answers())
            return;
        File dir = new File("stubs/server");
        if (!new File(dir, "node_modules").isDirectory())
            new ProcessBuilder("npm", "ci", "--no-audit", "--no-fund").directory(dir).inheritIO().start().waitFor();
        Process server = new ProcessBuilder("node", "server.js").directory(dir).redirectErrorStream(true)
                .redirectOutput(new File("target/server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !answers(); i++)
            Thread.sleep(100);
    }

    /**
     * Any successful TCP connect to the local test port counts as a running server.
     */
    private static boolean answers() {
        try (Socket socket = new Socket("127.0.0.1", 8408)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Signs a new guest up through ApiClient and saves the session.
     */
    public static User signUpGuest(Context context) throws InterruptedException {
        SignUpRequset request = new SignUpRequset();
        request.setUserType(2);
        // The one-slot array lets the callback lambda hand its result back. If the reply never
        // comes, or its object is null, waitFor's assertion fails.
        LoginResult[] result = new LoginResult[1];
        ApiClient.signUp(context, request, LoginResult.class, (action, object, error) -> result[0] = (LoginResult) object);
        waitFor(() -> result[0] != null);
        // Saving the user makes this guest the session user, so the activities a test opens next
        // act as whoever signed up last.
        SessionManager.saveUser(context, result[0].getUserinfo());
        return result[0].getUserinfo();
    }

    /**
     * Runs the main looper until done holds (10 s at most).
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms give about 10 s. Idling the main looper runs the callbacks the
        // network code posts there.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}

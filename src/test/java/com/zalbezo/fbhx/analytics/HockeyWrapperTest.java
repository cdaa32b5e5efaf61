/*
 * Tests HockeyWrapper after a full launch through Game. Init queues one update check on the held
 * task list instead of running it, and unregisterManagers cancels that task. checkForCrashes
 * installs HockeyApp's uncaught-exception handler and uploads breakpad dumps. Uploads are checked
 * against a local HTTP server named by the hockeyapp.url property, and leave() clears that
 * property so later tests use the normal base URL.
 */
package com.zalbezo.fbhx.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zalbezo.fbhx.AppActivity;
import com.zalbezo.fbhx.Game;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.ExceptionHandler;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Future;

/** HockeyWrapper as AppActivity calls it on launch. */
@RunWith(RobolectricTestRunner.class)
public class HockeyWrapperTest {

    private ActivityController<AppActivity> game;

    @Before
    public void launch() {
        game = Game.launch();
    }

    @After
    public void leave() {
        game.pause().stop().destroy();
        System.clearProperty("hockeyapp.url");
    }

    @Test
    public void initRegistersTheUpdateCheckAndIgnoresNull() {
        assertEquals(1, Game.heldTasks.size());
        // The held Runnable is also a Future, so its cancelled state shows whether
        // unregisterManagers has reached it.
        assertFalse(((Future<?>) Game.heldTasks.get(0)).isCancelled());

        // After a null context, mContext is still the launched activity, so init ignores null
        // rather than clearing the context it already has.
        HockeyWrapper.init(null);
        assertSame(game.get(), HockeyWrapper.mContext);
    }

    @Test
    public void unregisterManagersCancelsTheUpdateCheck() {
        HockeyWrapper.unregisterManagers();
        assertTrue(((Future<?>) Game.heldTasks.get(0)).isCancelled());
    }

    @Test
    public void checkForCrashesReportsJavaCrashesAndSendsNativeDumps() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        assertTrue(Game.logged(Cocos2dxHelper.TAG).contains("nativeSetUpBreakpadPath " + Constants.FILES_PATH + "/"));

        final StringBuilder received = new StringBuilder();
        // Port 0 lets the system choose a free port, which is then read back to build the
        // property's URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            synchronized (received) {
                received.append(exchange.getRequestURI().getPath()).append('\n').append(body);
            }
            // 201 is in the 2xx range, which counts as accepted, so the dump is deleted; -1 sends
            // the reply with no body.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("hockeyapp.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        File dump = dump("sent.dmp");
        try {
            HockeyWrapper.checkForCrashes();
            // Each dump uploads on its own thread, so the test polls the log until the success
            // line for that file appears.
            waitFor("sent sent.dmp");
        } finally {
            server.stop(0);
        }
        assertFalse(dump.exists());
        synchronized (received) {
            // The path is the base URL followed by api/2/apps/, the app id and /crashes/upload;
            // the body is read as ISO-8859-1 so the dump bytes and the Package field can be
            // matched as text.
            assertTrue(received.toString().startsWith("/api/2/apps/00000000000000000000000000000000/crashes/upload\n"));
            assertTrue(received.toString().contains("breakpad minidump"));
            assertTrue(received.toString().contains("Package: com.zalbezo.fbhx"));
        }

        // The same port with no server listening: the dump stays for the next start.
        File kept = dump("kept.dmp");
        HockeyWrapper.checkForCrashes();
        // With the server stopped, the connection throws an IOException; the dump is then only
        // logged as failed and is not deleted.
        waitFor("upload of kept.dmp failed");
        assertTrue(kept.exists());
    }

    private static File dump(String name) throws IOException {
        // The file goes into Constants.FILES_PATH, the folder the uploader lists for names ending
        // in .dmp.
        File file = new File(Constants.FILES_PATH, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("breakpad minidump".getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }

    private static void waitFor(String logStart) throws InterruptedException {
        // Polls at most 100 times with a 100 ms sleep between tries, about ten seconds, before
        // failing.
        for (int i = 0; i < 100; i++) {
            List<String> logged = Game.logged("NativeCrashManager");
            for (String message : logged) {
                if (message.startsWith(logStart)) {
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("never logged: " + logStart);
    }
}

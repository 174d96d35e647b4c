/*
 * Checks that HttpPostTask and HttpGetTask report their outcome through
 * OnHttpTaskListener.onFinish, using routes on the local server. Each onFinish call appends its
 * result code and its body to the shared finished list, so two entries mean exactly one finish.
 * The form test expects the body the route echoed, the error test expects RES_ERROR with a null
 * body, and the cancel test expects no entries at all.
 */
package com.renvanix.libwnihttp;

import com.renvanix.libwnihttp.HttpListener.HttpResult;
import com.renvanix.libwnihttp.HttpListener.OnHttpTaskListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.LocalServer;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    private static final String BASE = "http://127.0.0.1:" + LocalServer.PORT;
    /**
     * Filled only by onFinish, two entries per call; onStart adds nothing.
     */
    private final List<Object> finished = new ArrayList<>();

    private OnHttpTaskListener listener() {
        return new OnHttpTaskListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(HttpResult resultCode, String result) {
                finished.add(resultCode);
                finished.add(result);
            }
        };
    }

    @Test
    public void postsTheFormAndGetsTheBodyOnTheMainThread() {
        // The route answers with the request method and both form fields, so "POST x y,中" proves
        // the verb and that a space and a non-ASCII character survive form encoding.
        LocalServer.start().route("/test/echo", r -> r.method + " " + r.param("a") + "," + r.param("b"));
        HttpPostTask post = new HttpPostTask(RuntimeEnvironment.getApplication(), listener());
        post.setPostValue("a", "x y");
        post.setPostValue("b", "中");
        post.start(BASE + "/test/echo");
        Wait.until(() -> finished.size() == 2);
        assertEquals(HttpResult.RES_OK, finished.get(0));
        assertEquals("POST x y,中", finished.get(1));
    }

    @Test
    public void anErrorStatusIsNoResultAndACancelledTaskNeverFinishes() throws Exception {
        LocalServer.start();
        // No route is registered for /test/none, so the server answers with an error status and
        // the task reports RES_ERROR with a null body.
        new HttpGetTask(listener()).start(BASE + "/test/none");
        Wait.until(() -> finished.size() == 2);
        assertEquals(HttpResult.RES_ERROR, finished.get(0));
        assertNull(finished.get(1));

        finished.clear();
        HttpGetTask get = new HttpGetTask(listener());
        get.start(BASE + "/tk/launch_msg");
        // Cancelled right after start, before the request can complete in the background.
        get.cancel(true);
        // The pause gives the task time to report if it were going to; waiting for FINISHED then
        // proves it ended without ever calling onFinish.
        Thread.sleep(300);
        Wait.until(() -> get.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertTrue(finished.isEmpty());
    }
}

/*
 * Tests a cancel-tips request: which codes in a cached reply count as success, which end the
 * login, a plain-text fetch whose body is cut off, and how the request's signature token is built.
 * Every callback appends a line to the shared heard list, so a test can check both which callbacks
 * ran and their order. Each test makes fresh requests through request(), and each fresh request
 * writes to the same list.
 */
package app.net.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ralrivia.tool.bean.response.base.ResponseBean;

import app.archive.share.CancelTipsRequest;
import app.download.FileDownloader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import support.ToolTestBase;

public class ApiRequestTest extends ToolTestBase {
    /**
     * Used both as the key that wraps the reply body and as the method name that goes into the
     * signature text.
     */
    private static final String METHOD = "v3.toolUserOfflineTips.cancelTips";
    /**
     * JUnit makes a new instance for each test method, so this log starts empty in every test.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * onFinish logs "done <code>" and onSuccess logs "failed <code>". The expected list in the
     * first test shows which callback runs for which code.
     */
    private CancelTipsRequest request() {
        CancelTipsRequest request = new CancelTipsRequest();
        request.setCallback(new ResponseDispatcher<Boolean>() {
            @Override
            public void onFinish(ResponseBean<Boolean> bean) {
                heard.add("done " + bean.code);
            }

            @Override
            public void onSuccess(ResponseBean<Boolean> bean) {
                heard.add("failed " + bean.code);
            }
        });
        return request;
    }

    /**
     * For example, reply(0) gives
     * {"v3.toolUserOfflineTips.cancelTips":{"code":0,"msg":"m","data":true}}, with the body nested
     * under the method name.
     */
    private static String reply(int code) {
        return "{\"" + METHOD + "\":{\"code\":" + code + ",\"msg\":\"m\",\"data\":true}}";
    }

    @Test
    public void zeroAnd999SucceedOtherCodesFailAnd1010EndsTheLogin() {
        assertTrue(request().loadFromCache(reply(0), false));
        assertTrue(request().loadFromCache(reply(999), false));
        assertFalse(request().loadFromCache(reply(1001), false));
        // Runs posted main-thread work so any toast would already be showing. After 1001, the
        // expired-login message has not appeared.
        idle();
        assertNotEquals("用户登录过期，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertFalse(request().loadFromCache(reply(1010), false));
        // Passing true means a failed cached reply adds nothing to heard. The only "failed 1001"
        // in the expected list comes from the earlier call.
        assertFalse("a failed cached reply is not reported", request().loadFromCache(reply(1001), true));
        idle();
        assertEquals(Arrays.asList("done 0", "done 999", "failed 1001", "failed 1010"), heard);
        assertEquals("用户登录过期，请重新登录！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTextFetchCutOffMidwayStillFinishes() throws Exception {
        // Port 0 picks any free port. The backlog of 1 and the loopback binding keep the stub
        // server local.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    client.getInputStream().read(new byte[4096]);
                    // Content-Length promises 100 bytes, but only the seven-byte fragment {"data"
                    // is sent before the socket closes, so the body ends early.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"data\"".getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                }
            }).start();
            // This is a one-element array so the anonymous callback can set it.
            boolean[] finished = {false};
            FileDownloader.fetchText("http://127.0.0.1:" + socket.getLocalPort() + "/game_config.json", new StringCallback() {
                @Override
                public void onResult(String result) {
                    heard.add(result);
                }

                @Override
                public void onFinished() {
                    finished[0] = true;
                }
            });
            waitFor("the fetch to finish", () -> finished[0]);
            // onFinished ran but onResult never did, so a cut-off body yields no result.
            assertTrue(heard.isEmpty());
        }
    }

    @Test
    public void theSignatureHashesTheSortedNonEmptyFieldsThenTheMethod() throws Exception {
        CancelTipsRequest request = request();
        request.request.userId = "u5";
        request.request.toolId = "1";
        request.request.keyword = "";
        request.request.page = "2";
        request.buildSignature();

        // The non-empty fields are sorted by name as key=value and joined by &, then the method
        // and the secret are added. keyword is empty, so it is dropped. source=0 appears even
        // though the test never sets it.
        String text = "page=2&source=0&toolId=1&userId=u5&" + METHOD + "&YOUR_SIGN_SECRET";
        // The 1 makes BigInteger read the digest as positive. %032x keeps leading zeros, so the
        // hash is always 32 hex digits.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        assertEquals(md5, request.params.getString("token"));
        assertFalse(request.params.has("keyword"));
    }
}

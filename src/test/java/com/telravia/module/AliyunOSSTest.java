package com.telravia.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.uzcore.UZWebView;

import host.Call;
import host.ModuleHost;
import local.OssServer;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliyunOSSTest {
    /**
     * A fresh server per test, stopped in tearDown so its port and stored objects do not leak into
     * the next test.
     */
    private OssServer server;
    private UZWebView page;
    private AliyunOSS oss;

    @Before
    public void setUp() throws Exception {
        server = OssServer.start();
        page = ModuleHost.phone();
        oss = new AliyunOSS(page);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The code of the call's first result; {oss} in param is the server's address. */
    private String code(String method, String param) throws Exception {
        // getString also accepts a numeric code, so "200" matches whether the module put the code
        // in as a number or a string.
        return call(method, param).json(0).getString("code");
    }

    private Call call(String method, String param) throws Exception {
        // String.replace swaps every {oss}, not just the first.
        return Call.call(oss, page, method, param.replace("{oss}", server.url()));
    }

    /** A file of the app's, fs://name, holding data. */
    private byte[] file(String name, byte[] data) throws Exception {
        Files.write(new File(page.getContext().getFilesDir(), name).toPath(), data);
        return data;
    }

    private void initConfig() throws Exception {
        assertEquals("200", code("initConfig", "{endpoint: '{oss}', accessKeyId: 'id', accessKeySecret: 's', securityToken: 't'}"));
    }

    /** With the client built, app/up.txt holds what it returns. */
    private byte[] uploaded() throws Exception {
        // uploaded needs initConfig first, since upload uses the client it builds.
        initConfig();
        byte[] data = file("up.txt", "hello".getBytes());
        assertEquals("200", code("upload", "{bucketName: 'app', objectKey: 'up.txt', file: 'fs://up.txt'}"));
        return data;
    }

    @Test
    public void getStsTokenPassesTheReplyOn() throws Exception {
        // The server's STS reply passes through unchanged: code 200 as a number and data whose
        // accessKeyId starts with "STS.". POST works with and without data.
        JSONObject get = call("getStsToken", "{url: '{oss}/sts'}").json(0);
        assertEquals(200, get.getInt("code"));
        assertTrue(get.getJSONObject("data").getString("accessKeyId").startsWith("STS."));
        assertEquals("200", code("getStsToken", "{url: '{oss}/sts', type: 'POST', data: {user: 'u', role: 'r'}}"));
        assertEquals("200", code("getStsToken", "{url: '{oss}/sts', type: 'POST'}"));
    }

    @Test
    public void getStsTokenErrors() throws Exception {
        int closed;
        // Binding port 0 gets a free port; closing the socket leaves no listener there, so a
        // request to it cannot connect and yields 10003.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // 10001 for a missing url, 10002 for a type the method does not take (PUT), and the
        // server's 404 passed on as the code.
        assertEquals("10001", code("getStsToken", "{}"));
        assertEquals("10002", code("getStsToken", "{url: '{oss}/sts', type: 'PUT'}"));
        assertEquals("10003", code("getStsToken", "{url: 'http://127.0.0.1:" + closed + "/sts'}"));
        assertEquals("404", code("getStsToken", "{url: '{oss}/nothing'}"));
        initConfig();
        // A whitespace-only object, fetched through the server's object path, gives a blank reply
        // body, which the module answers with 10000.
        file("empty.json", " \n".getBytes());
        code("upload", "{bucketName: 'app', objectKey: 'empty.json', file: 'fs://empty.json'}");
        assertEquals("10000", code("getStsToken", "{url: '{oss}/app/empty.json'}"));
    }

    @Test
    public void theDefaultEndpointIsHttps() throws Exception {
        assertEquals("200", code("initConfig", "{accessKeyId: 'id', accessKeySecret: 's', securityToken: 't'}"));
        assertTrue(call("signAccessObjectURL", "{bucketName: 'app', objectKey: 'up.txt'}").json(0).getString("url").startsWith("https://"));
    }

    @Test
    public void initConfigNamesTheMissingCredential() throws Exception {
        initConfig();
        // Each missing credential has its own code: 10001 for accessKeyId, 10002 for
        // accessKeySecret, 10003 for securityToken.
        assertEquals("10001", code("initConfig", "{accessKeySecret: 's', securityToken: 't'}"));
        assertEquals("10002", code("initConfig", "{accessKeyId: 'id', securityToken: 't'}"));
        assertEquals("10003", code("initConfig", "{accessKeyId: 'id', accessKeySecret: 's'}"));
    }

    @Test
    public void initBuildsTheClientFromTheStsReply() throws Exception {
        assertEquals("200", code("init", "{url: '{oss}/sts', endpoint: '{oss}'}"));
        // endpoint is optional for init; the second call builds the client without it.
        assertEquals("200", code("init", "{url: '{oss}/sts', type: 'POST'}"));
        file("sts.json", "{\"code\": 200, \"data\": {\"accessKeyId\": \"id\"}}".getBytes());
        assertEquals("200", code("upload", "{bucketName: 'app', objectKey: 'sts.json', file: 'fs://sts.json'}"));
        // A reply whose data holds only accessKeyId is refused with 10004.
        assertEquals("10004", code("init", "{url: '{oss}/app/sts.json'}"));
    }

    @Test
    public void uploadStoresTheFile() throws Exception {
        initConfig();
        byte[] data = file("up.txt", "hello".getBytes());
        JSONObject sync = call("upload", "{bucketName: 'app', objectKey: 'a/up.txt', file: 'fs://up.txt'}").json(0);
        // The URL is endpoint, bucket and key joined by slashes, and requestId is 32 characters
        // long.
        assertEquals(server.url() + "/app/a/up.txt", sync.getString("url"));
        assertEquals(32, sync.getString("requestId").length());
        assertEquals("200", code("upload", "{bucketName: 'app', objectKey: 'b.txt', file: 'fs://up.txt', type: 1}"));
        assertArrayEquals(data, server.object("app", "a/up.txt"));
        assertArrayEquals(data, server.object("app", "b.txt"));
    }

    @Test
    public void uploadErrors() throws Exception {
        // No initConfig here: missing bucketName, objectKey and file give 10001 to 10003, and type
        // 2 gives 10004, all before any client is needed.
        assertEquals("10001", code("upload", "{objectKey: 'k', file: 'f'}"));
        assertEquals("10002", code("upload", "{bucketName: 'app', file: 'f'}"));
        assertEquals("10003", code("upload", "{bucketName: 'app', objectKey: 'k'}"));
        assertEquals("10004", code("upload", "{bucketName: 'app', objectKey: 'k', file: 'f', type: 2}"));
    }

    @Test
    public void resumableUploadJoinsItsParts() throws Exception {
        initConfig();
        // 600 KiB of random bytes from fixed seed 1, so the content is the same on every run; the
        // server must hold exactly these bytes once the parts are joined.
        byte[] data = new byte[600 * 1024];
        new Random(1).nextBytes(data);
        file("big.bin", data);
        assertEquals("200", code("resumableUpload", "{bucketName: 'app', objectKey: 'big.bin', file: 'fs://big.bin'}"));
        assertArrayEquals(data, server.object("app", "big.bin"));
    }

    @Test
    public void downloadWritesTheObjectToPath() throws Exception {
        byte[] data = uploaded();
        for (int type = 0; type < 2; type++) {
            String path = call("download", "{bucketName: 'app', objectKey: 'up.txt', path: 'fs://down.txt', type: " + type + "}")
                    .json(0).getString("path");
            assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
            // Deleting the file after each round keeps the second type from passing on the file
            // the first type wrote.
            new File(path).delete();
        }
        JSONObject missing = call("download", "{bucketName: 'app', objectKey: 'none', path: 'fs://none.txt'}").json(0);
        // A missing key reports the server's code, NoSuchKey, with its message.
        assertEquals("NoSuchKey", missing.getString("code"));
        assertTrue(missing.getString("message").contains("The specified key does not exist."));
    }

    @Test
    public void deleteObjectRemovesIt() throws Exception {
        uploaded();
        assertEquals("200", code("deleteObject", "{bucketName: 'app', objectKey: 'up.txt'}"));
        // Once deleted, a download of the same key reports NoSuchKey.
        assertEquals("NoSuchKey", code("download", "{bucketName: 'app', objectKey: 'up.txt', path: 'fs://d.txt', type: 1}"));
    }

    @Test
    public void signAccessObjectURLGivesAURLOfTheObject() throws Exception {
        byte[] data = uploaded();
        for (int type = 0; type < 2; type++) {
            // Types 0 and 1 both give a URL that the server serves, and reading it returns the
            // uploaded bytes.
            String url = call("signAccessObjectURL", "{bucketName: 'app', objectKey: 'up.txt', type: " + type + "}").json(0).getString("url");
            try (InputStream in = new URL(url).openStream()) {
                assertArrayEquals(data, in.readAllBytes());
            }
        }
        // Type 2 is refused with 10003.
        assertEquals("10003", code("signAccessObjectURL", "{bucketName: 'app', objectKey: 'up.txt', type: 2}"));
    }
}

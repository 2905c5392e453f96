/*
 * A small working replacement, for the example and the tests, of the OSS object storage service
 * and of the app's STS-token server; not their code. It speaks plain HTTP/1.1 on 127.0.0.1 at a
 * free port, and writes its header names as OSS does (x-oss-request-id, ETag), since the SDK reads
 * them case by case:
 * - /sts (GET, or POST with a form body) issues fresh credentials: {"code": 200, "data": {...}};
 * - /<bucket>/<key> keeps objects in memory: PUT stores, GET returns, DELETE removes; getting a
 *   missing object is OSS's 404 NoSuchKey error; the multipart calls of a resumable upload (POST ?uploads,
 *   PUT ?partNumber=&uploadId=, GET ?uploadId= to list parts, POST ?uploadId= to complete) work
 *   on the same objects. Signatures and credentials are not checked.
 */
package local;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OssServer {

    private final ServerSocket server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();

    private OssServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public static OssServer start() throws IOException {
        return new OssServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public byte[] object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    public void stop() throws IOException {
        server.close();
    }

    /** One request a connection: the request line, its headers, a body of Content-Length bytes. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = line(in).split(" ");
            int length = 0;
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            byte[] reply;
            int status = 200;
            try {
                reply = handle(request[0], new URI(request[1]), in.readNBytes(length), headers);
            } catch (OssError e) {
                status = 404;
                headers.put("Content-Type", "application/xml");
                reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + e.code + "</Code><Message>" + e.getMessage()
                        + "</Message><RequestId>" + headers.get("x-oss-request-id") + "</RequestId><HostId>127.0.0.1</HostId></Error>")
                        .getBytes(StandardCharsets.UTF_8);
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n");
            headers.put("Content-Length", String.valueOf(reply.length));
            headers.put("Connection", "close");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            OutputStream out = s.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            out.write(reply);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private byte[] handle(String method, URI uri, byte[] body, Map<String, String> headers) throws IOException {
        String path = uri.getPath();
        if (path.equals("/sts")) {
            headers.put("Content-Type", "application/json");
            return text("{\"code\": 200, \"data\": {\"accessKeyId\": \"STS." + UUID.randomUUID() + "\", \"accessKeySecret\": \""
                    + UUID.randomUUID() + "\", \"securityToken\": \"" + UUID.randomUUID() + "\"}}");
        }
        Map<String, String> query = query(uri.getRawQuery());
        // Any bucket name is accepted, and objects are kept under bucket/key, whereas OSS answers
        // NoSuchBucket for a bucket that does not exist.
        String[] parts = path.substring(1).split("/", 2);
        String bucket = parts[0];
        String key = parts.length > 1 ? parts[1] : "";
        String name = bucket + "/" + key;
        String uploadId = query.get("uploadId");
        if (uploadId != null && !uploads.containsKey(uploadId)) {
            throw new OssError("NoSuchUpload", "The specified upload does not exist.");
        }
        if (method.equals("POST") && query.containsKey("uploads")) {
            uploadId = UUID.randomUUID().toString().replace("-", "");
            uploads.put(uploadId, new TreeMap<>());
            headers.put("Content-Type", "application/xml");
            return text("<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + key + "</Key><UploadId>" + uploadId
                    + "</UploadId></InitiateMultipartUploadResult>");
        }
        if (method.equals("PUT")) {
            if (uploadId != null) {
                // Part numbers are not checked against the range that OSS allows (1 to 10000). A
                // part that is sent again under the same number replaces the earlier one, as in
                // OSS.
                uploads.get(uploadId).put(Integer.valueOf(query.get("partNumber")), body);
            } else {
                objects.put(name, body);
            }
            headers.put("ETag", etag(body));
            return new byte[0];
        }
        if (method.equals("GET") && uploadId != null) {
            StringBuilder xml = new StringBuilder("<ListPartsResult><Bucket>" + bucket + "</Bucket><Key>" + key + "</Key><UploadId>"
                    + uploadId + "</UploadId><IsTruncated>false</IsTruncated>");
            for (Map.Entry<Integer, byte[]> part : uploads.get(uploadId).entrySet()) {
                xml.append("<Part><PartNumber>").append(part.getKey()).append("</PartNumber><ETag>").append(etag(part.getValue()))
                        .append("</ETag><Size>").append(part.getValue().length).append("</Size></Part>");
            }
            headers.put("Content-Type", "application/xml");
            return text(xml + "</ListPartsResult>");
        }
        if (method.equals("POST") && uploadId != null) {
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            // The request body, which in OSS lists the parts and ETags to join, is ignored here.
            // Every stored part of the upload is joined in part-number order, and the upload is
            // then removed.
            for (byte[] part : uploads.remove(uploadId).values()) {
                joined.write(part);
            }
            objects.put(name, joined.toByteArray());
            headers.put("Content-Type", "application/xml");
            return text("<CompleteMultipartUploadResult><Location>" + url() + path + "</Location><Bucket>" + bucket + "</Bucket><Key>"
                    + key + "</Key><ETag>" + etag(joined.toByteArray()) + "</ETag></CompleteMultipartUploadResult>");
        }
        if (method.equals("DELETE")) {
            // As OSS does, deleting an object that is not there succeeds too.
            objects.remove(name);
            return new byte[0];
        }
        byte[] object = objects.get(name);
        if (object == null) {
            throw new OssError("NoSuchKey", "The specified key does not exist.");
        }
        headers.put("ETag", etag(object));
        headers.put("Content-Type", "application/octet-stream");
        return object;
    }

    /** An OSS error: its code and message go into the 404 reply. */
    private static class OssError extends RuntimeException {
        final String code;

        OssError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new TreeMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return query;
    }

    private static String etag(byte[] data) {
        try {
            return "\"" + String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data))) + "\"";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

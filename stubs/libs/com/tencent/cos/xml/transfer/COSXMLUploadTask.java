// Stand-in for a Tencent COS upload (cloud storage): a small working replacement that sends the file with
// one HTTP PUT to the object's address, signed with the session's temporary credentials, and reports
// progress and the result. The address is https://<bucket>.cos.<region>.myqcloud.com<cosPath>, or, when the
// setting `cos.server.url` points at a storage server on this machine (the backend stand-in's /cos store),
// <cos.server.url>/cos/<bucket><cosPath>. The result's accessUrl is the address the bytes were stored at.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class COSXMLUploadTask {
    public static final int CODE_SERVICE_UNAVAILABLE = 10000;
    public static final int CODE_IO_ERROR = 10001;
    /** The setting that points uploads at a storage server on this machine. */
    public static final String SERVER_URL_PROPERTY = "cos.server.url";

    private final CosXmlRequest request;
    private volatile CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;
    private volatile boolean cancelled;
    /** A result that arrived before a result listener was set; handed over when one is. */
    private Runnable pending;

    COSXMLUploadTask(CosXmlService service, CosXmlRequest request, String srcPath) {
        this.request = request;
        Thread worker = new Thread(() -> run(service, srcPath), "cos-upload");
        worker.setDaemon(true);
        worker.start();
    }

    private void run(CosXmlService service, String srcPath) {
        HttpURLConnection connection = null;
        try {
            File file = new File(srcPath);
            QCloudLifecycleCredentials credentials = service.credentialProvider.getCredentials();
            String base = System.getProperty(SERVER_URL_PROPERTY);
            String address = base != null && !base.isEmpty()
                    ? base.replaceAll("/+$", "") + "/cos/" + request.bucket + request.cosPath
                    : (service.config.https ? "https://" : "http://") + request.bucket + ".cos." + service.config.region
                            + ".myqcloud.com" + request.cosPath;
            // The whole file goes up in one PUT here, whereas the COS SDK splits large files into
            // a multipart upload.
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Only the algorithm and key id go in this header, and no signature is computed,
            // whereas the COS SDK signs each request with the secret key.
            connection.setRequestProperty("Authorization", "q-sign-algorithm=sha1&q-ak=" + credentials.getSecretId());
            if (credentials instanceof SessionQCloudCredentials) {
                connection.setRequestProperty("x-cos-security-token", ((SessionQCloudCredentials) credentials).getToken());
            }
            long total = file.length();
            long sent = 0;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (cancelled) return;
                    out.write(buffer, 0, n);
                    sent += n;
                    CosXmlProgressListener l = progressListener;
                    if (l != null) l.onProgress(sent, total);
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                // A refusal carries only the HTTP status, inside its message, here; the COS SDK's
                // service exception also holds the status code, the error code and the request id
                // read from the response.
                finish(l -> l.onFail(request, null, new CosXmlServiceException("storage refused the upload: HTTP " + code)));
                return;
            }
            CosXmlResult result = new CosXmlResult();
            result.httpCode = code;
            result.accessUrl = address;
            finish(l -> l.onSuccess(request, result));
        } catch (Exception e) {
            int code = e instanceof java.net.ConnectException || e instanceof java.net.UnknownHostException
                    ? CODE_SERVICE_UNAVAILABLE : CODE_IO_ERROR;
            finish(l -> l.onFail(request, new CosXmlClientException(code, String.valueOf(e.getMessage())), null));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private interface Outcome { void deliver(CosXmlResultListener listener); }

    private synchronized void finish(Outcome outcome) {
        if (cancelled) return;
        CosXmlResultListener l = resultListener;
        if (l != null) outcome.deliver(l); else pending = () -> outcome.deliver(resultListener);
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) { progressListener = listener; }

    public synchronized void setCosXmlResultListener(CosXmlResultListener listener) {
        resultListener = listener;
        if (listener != null && pending != null && !cancelled) {
            Runnable r = pending;
            pending = null;
            r.run();
        }
    }

    public void cancel() { cancelled = true; }
}

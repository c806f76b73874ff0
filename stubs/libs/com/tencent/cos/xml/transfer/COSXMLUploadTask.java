// Stand-in for a Tencent COS upload (cloud storage, host): the storage service cannot be reached from
// here, so each upload reports a client error.
package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;

public class COSXMLUploadTask {
    public static final int CODE_SERVICE_UNAVAILABLE = 10000;

    private final CosXmlRequest request;
    private CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;
    private boolean cancelled;

    COSXMLUploadTask(CosXmlRequest request) {
        this.request = request;
        new Handler(Looper.getMainLooper()).post(() -> {
            CosXmlResultListener l = resultListener;
            if (!cancelled && l != null) {
                l.onFail(request, new CosXmlClientException(CODE_SERVICE_UNAVAILABLE, "storage service unavailable"), null);
            }
        });
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) { progressListener = listener; }

    public void setCosXmlResultListener(CosXmlResultListener listener) { resultListener = listener; }

    public void cancel() { cancelled = true; }
}

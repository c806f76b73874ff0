/*
 * Connects the SDK's channel-adapter contract to a JSON-over-HTTP ad endpoint. initialize stores
 * the application context and config, and marks the adapter ready only when both a context and a
 * NetworkClient exist. loadAd turns the AdContext and AdSource into a request body with
 * FuyaoProtocol, posts it, parses the one returned ad into a FuyaoPayload, and passes that to
 * FuyaoAd before calling the load callback. A FuyaoLoadHandle guards each callback path, so the
 * load callback fires at most once and never after cancel. Debug logging everywhere is switched by
 * the "debug" extra of the stored init config.
 */
package com.ixlabex.trustads.sdk.adapter.fuyao;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixlabex.trustads.sdk.adapter.api.AdContext;
import com.ixlabex.trustads.sdk.adapter.api.AdapterInitCallback;
import com.ixlabex.trustads.sdk.adapter.api.AdapterLoadCallback;
import com.ixlabex.trustads.sdk.adapter.api.AdapterLoadHandle;
import com.ixlabex.trustads.sdk.adapter.api.ChannelAdapter;
import com.ixlabex.trustads.sdk.adapter.api.ChannelInitConfig;
import com.ixlabex.trustads.sdk.adapter.api.DeviceInfo;
import com.ixlabex.trustads.sdk.adapter.api.PrivacySnapshot;
import com.ixlabex.trustads.sdk.api.AdCreative;
import com.ixlabex.trustads.sdk.api.AdError;
import com.ixlabex.trustads.sdk.api.AdRequest;
import com.ixlabex.trustads.sdk.api.AdSource;
import com.ixlabex.trustads.sdk.api.AdStage;
import com.ixlabex.trustads.sdk.api.AdType;
import com.ixlabex.trustads.sdk.network.NetworkCallback;
import com.ixlabex.trustads.sdk.network.NetworkClient;
import com.ixlabex.trustads.sdk.network.NetworkResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds no per-load state; each loadAd call gets its own handle and callback, so loads may
 * overlap.
 */
public final class FuyaoAdapter implements ChannelAdapter {
    /**
     * When this value is the endpoint, its trailing slash makes loadAd append the URL-encoded
     * mediaId to it.
     */
    public static final String DEFAULT_ENDPOINT = "https://ad.adzuan.cn/api/ad/";
    private static final String LOG_TAG = "AdSdk-Fuyao";

    private final NetworkClient networkClient;
    private final String endpoint;
    /**
     * Set by initialize and cleared by destroy; used to build FuyaoAd and as the last fallback for
     * logged package names.
     */
    private Context appContext;
    /**
     * Volatile so that changes made by initialize and destroy are seen by threads that call
     * isReady or loadAd.
     */
    private volatile boolean ready;
    /**
     * Read on every log call for the debug flag and again when a response arrives; null after
     * destroy, which turns logging off.
     */
    private volatile ChannelInitConfig initConfig;

    public FuyaoAdapter(String endpoint, NetworkClient networkClient) {
        // A blank endpoint fails at construction, but a null NetworkClient is accepted and only
        // makes initialize report failure.
        if (endpoint == null || endpoint.trim().isEmpty()) { throw new IllegalArgumentException("Fuyao endpoint is required"); }
        this.endpoint = endpoint.trim();
        this.networkClient = networkClient;
    }

    @Override public String getChannel() { return "FUYAO"; }

    @Override public void initialize(Context context, ChannelInitConfig config, AdapterInitCallback callback) {
        // Keeping the application context instead of the given one stops the adapter from holding
        // a shorter-lived context.
        appContext = context == null ? null : context.getApplicationContext();
        initConfig = config;
        ready = appContext != null && networkClient != null;
        // Passing null makes packageName skip the AdContext lookups and fall back to appContext.
        debugLog("fuyao_adapter_registered", "packageName=" + packageName(null) + " configuredMediaId=" + safe(config == null ? null : config.getMediaId()) + " endpoint=" + endpoint);
        // Readiness is still set when no callback is given.
        if (callback == null) {
            return;
        }
        if (ready) {
            callback.onSuccess();
        } else {
            // A failed init uses code 20002 at the INIT stage, tagged with the channel name.
            callback.onFailure(new AdError(20002,
                    "adapter requires Context and NetworkClient", AdStage.INIT).withSource(getChannel()));
        }
    }

    @Override public boolean isReady() { return ready; }

    /**
     * VIDEO, IMAGE_TEXT, FEED and NATIVE have no position of their own; the request encodes them
     * all as position 10.
     */
    @Override public boolean isSupport(AdType adType) {
        return adType == AdType.SPLASH || adType == AdType.BANNER || adType == AdType.INTERSTITIAL
                || adType == AdType.REWARD_VIDEO || adType == AdType.VIDEO
                || adType == AdType.IMAGE_TEXT || adType == AdType.FEED
                || adType == AdType.NATIVE;
    }

    @Override public AdapterLoadHandle loadAd(AdContext context, AdSource source, AdapterLoadCallback callback) {
        FuyaoLoadHandle handle = new FuyaoLoadHandle();
        // The handle is completed before returning, so the caller sees isDone true; code 10001 is
        // reported only when a callback exists.
        if (!ready || context == null || source == null || callback == null) {
            handle.complete(); if (callback != null) { callback.onFailure(error(context,10001,"invalid Fuyao request",null)); } return handle;
        }
        String body;
        // Encoding throws when the privacy snapshot has no device id; that case and any other
        // encode error are reported as 10001.
        try { body = FuyaoProtocol.encodeRequest(context, source); }
        catch (Throwable throwable) { handle.complete(); debugWarn("fuyao_request_encode_failed",
                requestFields(context, source, null) + " packageName=" + packageName(context)
                        + " message=" + safe(throwable.getMessage())); callback.onFailure(error(context, 10001, throwable.getMessage(), throwable)); return handle; }
        // Example: endpoint ".../ad/" and mediaId "m 1" give ".../ad/m+1"; an endpoint without a
        // trailing slash is used as is, and the mediaId then goes only in the body.
        final String url = endpoint.endsWith("/") ? endpoint + encode(source.getMediaId()) : endpoint;
        // elapsedRealtime is monotonic, so the logged durationMs is not affected by wall-clock
        // changes.
        final long startedAtMs = SystemClock.elapsedRealtime();
        debugLog("fuyao_request", requestFields(context, source, url) + " packageName="
                + packageName(context) + " timeoutMs=" + source.getTimeoutMs()
                + (source.getTimeoutMs() > 0L ? " timeoutControl=enabled" : " timeoutControl=disabled"));
        // No extra headers are sent; the source timeout is passed through, and only a value above
        // 0 is logged as enabled.
        networkClient.postJson(url, Collections.<String,String>emptyMap(), body, source.getTimeoutMs(), new NetworkCallback() {
            @Override public void onSuccess(NetworkResponse response) {
                // complete() is false after cancel or after an earlier completion, so a late or
                // repeated response is dropped silently.
                if (!handle.complete()) {
                    return;
                }
                debugLog("fuyao_response", requestFields(context, source, url)
                        + " packageName=" + packageName(context)
                        + " code=" + (response == null ? "null" : response.getCode())
                        + " successful=" + (response != null && response.isSuccessful())
                        + " responseBytes=" + (response == null || response.getBody() == null ? 0
                        : response.getBody().getBytes(StandardCharsets.UTF_8).length)
                        + " durationMs=" + elapsedSince(startedAtMs));
                try {
                    // parseResponse throws for any response that holds no usable ad; the debug
                    // flag is read from initConfig when the response arrives, not when the request
                    // was sent.
                    FuyaoAd ad = new FuyaoAd(appContext,source,context.getSlotConfig().getAdType(),FuyaoProtocol.parseResponse(response),networkClient,context.getRequestId(),context.getAdRequest(),booleanExtra(initConfig,"debug",false));
                    debugLog("fuyao_ad_prepared", requestFields(context, source, url)
                            + " packageName=" + packageName(context)
                            + " durationMs=" + elapsedSince(startedAtMs));
                    callback.onSuccess(ad);
                } catch (Throwable throwable) {
                    debugWarn("fuyao_response_parse_failed", requestFields(context, source, url)
                            + " packageName=" + packageName(context)
                            + " durationMs=" + elapsedSince(startedAtMs)
                            + " message=" + safe(throwable.getMessage()));
                    // NoFillException maps to 10006; every other failure, including one thrown by
                    // the FuyaoAd constructor, maps to 10007.
                    callback.onFailure(error(context, FuyaoProtocol.isNoFill(throwable) ? 10006 : 10007, throwable.getMessage(), throwable));
                }
            }
            @Override public void onFailure(Throwable throwable) {
                // Transport failures get code 99999 with a fixed message; error() carries the
                // cause's own message as the detail.
                if (handle.complete()) {
                    debugWarn("fuyao_request_failed", requestFields(context, source, url)
                            + " packageName=" + packageName(context)
                            + " durationMs=" + elapsedSince(startedAtMs)
                            + " message=" + safe(throwable == null
                            ? null : throwable.getMessage()));
                    callback.onFailure(error(context, 99999, "Fuyao request failed", throwable));
                }
            }
        });
        return handle;
    }

    /**
     * After this, loadAd fails fast with 10001, and debug logging stops because initConfig is
     * null.
     */
    @Override public void destroy() { ready = false; appContext = null; initConfig = null; }

    /**
     * Every error built here has the LOAD stage and the channel as source; a null message becomes
     * "channel error", and the request and session ids come from the context when one exists.
     */
    private AdError error(AdContext context,int code,String message,Throwable cause) {
        return new AdError(code,message==null?"channel error":message,AdStage.LOAD,getChannel(),null,cause==null?null:cause.getMessage(),context==null?null:context.getRequestId(),context==null?null:context.getSessionId(),cause);
    }

    /**
     * Looks in this order: the device info package name, the AdContext's app context, then this
     * adapter's appContext; if none has a value the result is an empty string.
     */
    private String packageName(AdContext context) {
        String packageName = context == null || context.getDeviceInfo() == null
                ? "" : safe(context.getDeviceInfo().getPackageName());
        if (!packageName.isEmpty()) {
            return packageName;
        }
        Context contextApp = context == null ? null : context.getAppContext();
        if (contextApp != null) {
            try {
                // An exception from the context is swallowed, so a failed lookup just moves on to
                // the next source.
                packageName = safe(contextApp.getPackageName());
            } catch (Throwable ignored) {}
        }
        if (!packageName.isEmpty()) {
            return packageName;
        }
        Context appContext = this.appContext;
        return appContext == null ? "" : safe(appContext.getPackageName());
    }

    /**
     * Builds space-separated key=value pairs; null parts print as empty values, and the url pair
     * is left out when url is null, as in the encode-failure log.
     */
    private String requestFields(AdContext context, AdSource source, String url) {
        AdType adType = context == null || context.getSlotConfig() == null
                ? null : context.getSlotConfig().getAdType();
        return "requestId=" + safe(context == null ? null : context.getRequestId())
                + " slotId=" + safe(context == null || context.getSlotConfig() == null
                ? null : context.getSlotConfig().getSlotId())
                + " mediaId=" + safe(source == null ? null : source.getMediaId())
                + " sourceSlotId=" + safe(source == null ? null : source.getSourceSlotId())
                + " adType=" + adType + (url == null ? "" : " url=" + url);
    }

    private void debugLog(String event, String fields) {
        if (booleanExtra(initConfig, "debug", false)) {
            Log.d(LOG_TAG, "event=" + event + " " + fields);
        }
    }

    private void debugWarn(String event, String fields) {
        if (booleanExtra(initConfig, "debug", false)) {
            Log.w(LOG_TAG, "event=" + event + " " + fields);
        }
    }

    /**
     * A non-positive start returns 0, and a negative difference is clamped to 0.
     */
    private static long elapsedSince(long startedAtMs) {
        if (startedAtMs <= 0L) {
            return 0L;
        }
        return Math.max(0L, SystemClock.elapsedRealtime() - startedAtMs);
    }

    /**
     * Nulls become empty strings and other values are trimmed, so log fields and lookups never
     * carry null.
     */
    private static String safe(String value) { return value == null ? "" : value.trim(); }
    /**
     * Boolean.parseBoolean is true only for "true" in any case; any other present value gives
     * false, and only a missing key or config gives the fallback.
     */
    private static boolean booleanExtra(ChannelInitConfig config, String key, boolean fallback) {
        Map<String,String> extra = config == null ? null : config.getExtra();
        String value = extra == null ? null : extra.get(key);
        return value == null ? fallback : Boolean.parseBoolean(value);
    }
    /**
     * If encoding throws, the raw value is returned, which may be null.
     */
    private static String encode(String value) { try { return URLEncoder.encode(value==null?"":value,"UTF-8"); } catch (Exception ignored) { return value; } }

    /**
     * Tracks two flags: done is set by the first completion or by cancel, and cancelled is set
     * only by cancel.
     */
    public static final class FuyaoLoadHandle implements AdapterLoadHandle {
        private final AtomicBoolean done = new AtomicBoolean();
        private final AtomicBoolean cancelled = new AtomicBoolean();
        private FuyaoLoadHandle() {}
        /**
         * Setting done as well makes isDone true after cancel and keeps any later complete()
         * false.
         */
        @Override public void cancel() { cancelled.set(true); done.set(true); }
        // True only for the first completion of a load that was not cancelled.
        public boolean complete(){ return !cancelled.get()&&done.compareAndSet(false,true); }
        @Override public boolean isCancelled() { return cancelled.get(); }
        @Override public boolean isDone() { return done.get(); }
    }

    public static final class FuyaoProtocol {
        private FuyaoProtocol() {}
        private static final String PRICE_ALGORITHM="AES/CBC/PKCS5Padding",PRICE_KEY="PRICE_KEY_HERE__",PRICE_IV="ABCDEF1234567890";
        /**
         * Checks in order: HTTP status, empty body, strict JSON shape, channel code, then the ads
         * array; only the first ad is read.
         */
        public static FuyaoPayload parseResponse(NetworkResponse response) throws Exception {
            if(response==null) throw new IllegalStateException("Fuyao response is null");
            if(!response.isSuccessful()) throw new IllegalStateException("Fuyao HTTP failure: "+response.getCode());
            // An empty body after trimming means no fill only for HTTP 204; any other status with
            // an empty body is a plain error.
            String body=response.getBody()==null?"":response.getBody().trim(); if(body.isEmpty()){ if(response.getCode()==204) throw new NoFillException("no fill: HTTP 204 empty response"); throw new IllegalStateException("Fuyao empty response body (HTTP "+response.getCode()+")"); }
            // A leading byte-order mark would make JSON parsing fail, so it is removed before
            // tokenizing.
            if(body.charAt(0)=='\uFEFF') body=body.substring(1).trim();
            JSONTokener tokener=new JSONTokener(body);
            Object value=tokener.nextValue();
            // nextClean returns 0 only at the end of input, so trailing content such as "{...} x"
            // is rejected along with non-object roots.
            if(!(value instanceof JSONObject)||tokener.nextClean()!=0) throw new IllegalStateException("Fuyao response must contain exactly one JSON object");
            JSONObject root=(JSONObject)value;
            // A missing code reads as -999 and becomes "channel code=-999"; any non-zero code, not
            // just -1, counts as no fill and maps to 10006.
            int code=root.optInt("code",-999); if(code!=0) throw new NoFillException(code==-1?"no fill":"channel code="+code);
            JSONArray ads=root.optJSONArray("ads"); if(ads==null||ads.length()==0) throw new NoFillException("ads empty");
            // getJSONObject throws if the first entry is not an object, which loadAd reports as
            // 10007.
            JSONObject item=ads.getJSONObject(0);
            JSONObject creativeObj=item.optJSONObject("creative");
            String image="";
            String video="";
            // Takes the url of the first image and the video_url of the video object; either is
            // empty when absent.
            if(creativeObj!=null){JSONArray imgs=creativeObj.optJSONArray("imgs"); if(imgs!=null&&imgs.length()>0) image=imgs.optJSONObject(0).optString("url",""); JSONObject video_obj=creativeObj.optJSONObject("video"); video=video_obj==null?"":video_obj.optString("video_url","");}
            int actionType = parseActionType(item.optString("ac_type",""), item.optInt("landing_url_type",0));
            String landing=selectLandingUrl(actionType, item);
            // ext starts as a copy of every item field; req_id, price, requestId and creative are
            // then set from the root or the creative object and replace any item field with the
            // same name.
            Map<String,Object> ext=toMap(item);
            ext.put("req_id",root.optString("req_id",""));
            ext.put("price",root.optDouble("price",0D));
            ext.put("requestId",root.optString("req_id",""));
            ext.put("creative",creativeObj==null?Collections.<String,Object>emptyMap():toMap(creativeObj));
            // A null desc is treated as blank so subtitle is used instead; the icon url falls back
            // to ad_logo, the button text to defaultCta, and advertiser_name to app_name.
            AdCreative creative=new AdCreative(item.optString("adid",""),creativeObj==null?"":creativeObj.optString("title",""),creativeObj==null?"":firstNonBlank(creativeObj.isNull("desc")?"":creativeObj.optString("desc",""),creativeObj.optString("subtitle","")),creativeObj==null?"":firstNonBlank(creativeObj.optJSONObject("icon")==null?"":creativeObj.optJSONObject("icon").optString("url",""),item.optString("ad_logo","")),image,video,landing,normalizeLandingUrlType(actionType),creativeObj==null?defaultCta(item.optString("ac_type","")):creativeObj.optString("button",defaultCta(item.optString("ac_type",""))),"FUYAO",firstNonBlank(item.optString("advertiser_name",""),item.optString("app_name","")),ext);
            // The payload keeps the raw action type (7 or 8), while the creative holds the
            // normalized one (3 or 4).
            return new FuyaoPayload(creative,root.optDouble("price",0D),root.optString("req_id", ""), actionType);
        }
        public static boolean isNoFill(Throwable throwable) { return throwable instanceof NoFillException; }
        public static String encodeRequest(AdContext context, AdSource source) throws Exception {
            DeviceInfo device=context.getDeviceInfo();
            PrivacySnapshot privacy=context.getPrivacy();
            AdRequest request=context.getAdRequest();
            // Without a non-blank device id no request is built at all; loadAd reports this as
            // 10001.
            if(privacy==null||privacy.getDeviceId()==null||privacy.getDeviceId().trim().isEmpty()) throw new IllegalArgumentException("Fuyao requires OAID consent/provider");
            JSONObject root=new JSONObject();
            // A fresh 32-hex-character id is made on each call and is separate from the AdContext
            // request id.
            root.put("requestId",UUID.randomUUID().toString().replace("-",""));
            root.put("placeId",source.getSourceSlotId());
            root.put("publisherId",source.getMediaId());
            root.put("timeout",source.getTimeoutMs());
            // For the "bidding" rule type settleType is always "1"; otherwise the extra is used,
            // defaulting to "0", because cpc is false on that branch.
            boolean cpc="bidding".equalsIgnoreCase(context.getSlotConfig().getRuleType());
            root.put("settleType",cpc?"1":stringExtra(request,"settleType",cpc?"1":"0"));
            root.put("price",stringExtra(request,"price","0"));
            // Maps SPLASH to 1, BANNER to 2, INTERSTITIAL to 3, REWARD_VIDEO to 5, and every other
            // type to 10.
            root.put("position",position(context.getSlotConfig().getAdType()));
            root.put("acceptQuickApp",intExtra(request,"acceptQuickApp",1));
            // Only listed keys that are present with a non-null value are copied, unchanged, to
            // the top level; densityDpi can thus appear both here and in the device object.
            copyExtra(root,request,"keyword","secure","pkgWhitelist","pkgBlacklist","llt","sysVersion","appstoreVersion","rom_version","auth_status","cpu_num","battery_status","battery_power","cpu_frequency","openudid","imsi","imei","imeisha1","androididsha1","lgsw","lgsh","paid","ipv6","densityDpi");
            // The exclude list is used only when no pkgBlacklist extra was copied above.
            if(request!=null&&!request.getExcludePackageNames().isEmpty()&&!root.has("pkgBlacklist")) root.put("pkgBlacklist",new JSONArray(request.getExcludePackageNames()));
            JSONObject d=new JSONObject();
            String ua=System.getProperty("http.agent");
            // Without a system http.agent, a minimal user agent is built from the release string.
            d.put("ua", (ua == null || ua.trim().isEmpty()) ? "Mozilla/5.0 (Linux; Android "+Build.VERSION.RELEASE+")" : ua);
            d.put("os","Android");
            String version=Build.VERSION.RELEASE;
            // Falls back to the numeric SDK level when the release string is blank.
            d.put("osv",version==null||version.trim().isEmpty()?String.valueOf(Build.VERSION.SDK_INT):version);
            d.put("devicetype",deviceType(context.getAppContext()));
            d.put("connectiontype",device==null?0:device.getNetworkType());
            d.put("carrier",0);
            DisplayMetrics metrics=context.getAppContext()==null?null:context.getAppContext().getResources().getDisplayMetrics();
            // Reports 2 when width is at least height, so a square screen counts as 2, and 1
            // otherwise or when there are no metrics.
            d.put("orientation",metrics!=null&&metrics.widthPixels>=metrics.heightPixels?2:1);
            d.put("sw",metrics==null?0:metrics.widthPixels);
            d.put("sh",metrics==null?0:metrics.heightPixels);
            d.put("brand",device==null?Build.BRAND:device.getBrand());
            d.put("model",device==null?Build.MODEL:device.getModel());
            d.put("density",metrics==null?1D:metrics.density);
            d.put("densityDpi",metrics==null?0:metrics.densityDpi);
            d.put("imei","unknown");
            d.put("oaid",privacy.getDeviceId());
            // oaidmd5 is sent only when a non-blank hash is present, and is trimmed.
            if(privacy.getDeviceIdMd5()!=null&&!privacy.getDeviceIdMd5().trim().isEmpty()) d.put("oaidmd5",privacy.getDeviceIdMd5().trim());
            d.put("androidid","unknown");
            d.put("mac","00:00:00:00:00:00");
            d.put("boot_mark",readBootMark());
            d.put("update_mark",readUpdateMark(context.getAppContext()));
            d.put("ip",device==null||device.getIpAddress().isEmpty()?"0.0.0.0":device.getIpAddress());
            d.put("api_level",Build.VERSION.SDK_INT);
            root.put("device",d);
            JSONObject app=new JSONObject();
            String packageName = device == null ? "" : device.getPackageName();
            // The bundle falls back to the context package name when device info has none.
            if(packageName.trim().isEmpty() && context.getAppContext() != null) packageName = context.getAppContext().getPackageName();
            app.put("bundle", packageName);
            app.put("name",applicationName(context.getAppContext(),packageName));
            app.put("version",applicationVersion(context.getAppContext(),request));
            // appChannel takes precedence over channel; the field is left out when both are blank.
            String appChannel=stringExtra(request,"appChannel","");
            if(appChannel.isEmpty()) appChannel=stringExtra(request,"channel","");
            if(!appChannel.isEmpty()) app.put("channel",appChannel);
            root.put("app",app);
            // app_list is added after d was already put into root; this works because root holds a
            // reference to d, not a copy.
            if(privacy.canUseInstalledApps()){
                JSONArray list=mappedAppList(request);
                if(list.length()>0) d.put("app_list",list);
            }
            return root.toString();
        }
        /**
         * Action 1 prefers download_url, 3 and 7 prefer deeplink_url, 8 prefers quick_url, and
         * each falls back to landing_page; 2 uses landing_page only. Example: action 3 with a
         * blank deeplink_url and landing_page "x" gives "x".
         */
        public static String selectLandingUrl(int actionType, JSONObject item) {
            if(item==null) return "";
            switch(actionType){
                case 1:return firstNonBlank(item.optString("download_url",""),item.optString("landing_page",""));
                case 7: case 3:return firstNonBlank(item.optString("deeplink_url",""),item.optString("landing_page",""));
                case 8:return firstNonBlank(item.optString("quick_url",""),item.optString("landing_page",""));
                case 2:return item.optString("landing_page","");
                default:return firstNonBlank(item.optString("landing_page",""),item.optString("deeplink_url",""),item.optString("quick_url",""),item.optString("download_url",""));
            }
        }
        /**
         * Only "1", "2", "3", "7" and "8" are accepted from ac_type; anything else uses
         * landing_url_type. Example: ac_type "5" with landing_url_type 2 gives 2.
         */
        private static int parseActionType(String acType, int landingUrlType) {
            String value=acType==null?"":acType.trim();
            return ("1".equals(value)||"2".equals(value)||"3".equals(value)||"7".equals(value)||"8".equals(value)) ? Integer.parseInt(value) : landingUrlType;
        }
        /**
         * Maps 7 to 3 and 8 to 4 so the creative carries only the shared landing types; other
         * values pass through.
         */
        private static int normalizeLandingUrlType(int actionType) { return actionType==7?3:actionType==8?4:actionType; }
        /**
         * Accepts a Number or a numeric string, trimmed; a string that does not parse falls back.
         */
        private static int intExtra(AdRequest request,String key,int fallback){if(request!=null){Object v=request.getExtra().get(key);
            if(v instanceof Number) return ((Number)v).intValue();
            if(v instanceof String) try{return Integer.parseInt(((String)v).trim());}catch(Throwable ignored){}
        }
            return fallback;}
        /**
         * Any non-null value is turned into a string and trimmed; a blank result falls back.
         */
        private static String stringExtra(AdRequest request,String key,String fallback){if(request!=null){Object v=request.getExtra().get(key);
            if(v!=null){String s=String.valueOf(v).trim();
                if(!s.isEmpty()) return s;
            }
        }
            return fallback;}
        private static int position(AdType type){return type==AdType.SPLASH?1:type==AdType.BANNER?2:type==AdType.INTERSTITIAL?3:type==AdType.REWARD_VIDEO?5:10;}
        /**
         * Returns 1 when the shorter side is at least 600 pixels (raw pixels, not dp), and 0
         * otherwise or on any error.
         */
        private static int deviceType(Context context){
            if(context==null) return 0;
            try{
                Resources res=context.getResources(); if(res==null) return 0; DisplayMetrics metrics=res.getDisplayMetrics(); if(metrics==null) return 0; int shortest=Math.min(metrics.widthPixels,metrics.heightPixels); return shortest>=600?1:0;
            }catch(Throwable ignored){ return 0; }
        }
        /**
         * Keys that are absent, or mapped to null, are skipped so they don't overwrite fields
         * already set.
         */
        private static void copyExtra(JSONObject root,AdRequest r,String... keys)throws Exception{if(r==null||keys==null)return;Map<String,Object>m=r.getExtra();for(String k:keys)if(m.containsKey(k)){Object v=m.get(k);if(v!=null)root.put(k,v);}}
        /**
         * Returns the first trimmed line of the kernel boot id file, or "unknown" if the file is
         * missing, blank or unreadable.
         */
        private static String readBootMark() { File f=new File("/proc/sys/kernel/random/boot_id"); if(!f.exists()) return "unknown";
            try(BufferedReader r=new BufferedReader(new FileReader(f))){String s=r.readLine(); return s==null||s.trim().isEmpty()?"unknown":s.trim();} catch(Throwable t){return "unknown";} }
        /**
         * Reports the directory's last-modified time in milliseconds with ".0" appended, e.g.
         * 12345 gives "12345.0", or "0.0" when it is missing or unreadable.
         */
        private static String readUpdateMark(Context c) { try{ File d=new File("/data/data"); if(d.exists()) return String.valueOf(d.lastModified())+".0"; }catch(Throwable ignored){} return "0.0"; }
        /**
         * Returns the first value that is not blank, already trimmed, or an empty string.
         */
        private static String firstNonBlank(String... values){if(values==null)return"";for(String value:values)if(value!=null&&!value.trim().isEmpty())return value.trim();return "";}
        /**
         * Prefers the label from the package manager, then the trimmed fallback, then "Android
         * App".
         */
        private static String applicationName(Context context,String fallback){try{if(context!=null){CharSequence label=context.getApplicationInfo().loadLabel(context.getPackageManager());if(label!=null&&label.length()>0)return label.toString();}}catch(Throwable ignored){}return(fallback==null||fallback.trim().isEmpty())?"Android App":fallback.trim();}
        /**
         * Order: the appVersion extra, the versionName extra, the installed package's versionName,
         * then "unknown".
         */
        private static String applicationVersion(Context context,AdRequest request){String v=stringExtra(request,"appVersion","");if(!v.isEmpty())return v;v=stringExtra(request,"versionName","");if(!v.isEmpty())return v;try{if(context!=null){PackageInfo i=context.getPackageManager().getPackageInfo(context.getPackageName(),0);if(i!=null&&i.versionName!=null&&!i.versionName.trim().isEmpty())return i.versionName.trim();}}catch(Throwable ignored){}return"unknown";}
        /**
         * Skips nulls, JSON nulls and blank values; the set keeps the first spelling of each id.
         */
        private static void addMappedId(LinkedHashSet<String> ids,Object value){if(value==null||value==JSONObject.NULL)return;String id=String.valueOf(value).trim();if(!id.isEmpty())ids.add(id);}
        /**
         * Reads fuyaoAppList, then app_list, then appList, and accepts a JSONArray, an Iterable,
         * an array or a single value. Example: ["a"," a ","b"] gives ["a","b"].
         */
        private static JSONArray mappedAppList(AdRequest request)throws Exception{if(request==null||request.getExtra().isEmpty())return new JSONArray();
            Object raw=request.getExtra().get("fuyaoAppList");if(raw==null)raw=request.getExtra().get("app_list");if(raw==null)raw=request.getExtra().get("appList");if(raw==null)return new JSONArray();
            JSONArray out=new JSONArray();LinkedHashSet<String> ids=new LinkedHashSet<String>();if(raw instanceof JSONArray){JSONArray a=(JSONArray)raw;for(int i=0;i<a.length();i++)addMappedId(ids,a.opt(i));}else if(raw instanceof Iterable){for(Object value:(Iterable<?>)raw)addMappedId(ids,value);}else if(raw.getClass().isArray()){int l=Array.getLength(raw);for(int i=0;i<l;i++)addMappedId(ids,Array.get(raw,i));}else addMappedId(ids,raw);for(String id:ids)out.put(id);return out;}
        /**
         * Returns a fixed button label for ac_type 3, 7, 8 and 1, and a generic one for anything
         * else.
         */
        private static String defaultCta(String ac){String value=ac==null?"":ac.trim();if("3".equals(value))return"立即打开";if("7".equals(value))return"打开小程序";if("8".equals(value))return"打开快应用";if("1".equals(value))return"立即下载";return"查看详情";}
        /**
         * Converts nested objects recursively, so ext holds only maps, lists, null and plain
         * values.
         */
        private static Map<String,Object> toMap(JSONObject object)throws Exception{Map<String,Object>map=new HashMap<String,Object>();if(object==null)return map;Iterator<String>keys=object.keys();while(keys.hasNext()){String k=keys.next();map.put(k,unwrap(object.get(k)));}return map;}
        /**
         * JSON null becomes Java null, and arrays become lists in their original order.
         */
        private static Object unwrap(Object value)throws Exception{if(value==JSONObject.NULL)return null;if(value instanceof JSONObject)return toMap((JSONObject)value);if(value instanceof JSONArray){List<Object>list=new ArrayList<Object>();JSONArray a=(JSONArray)value;for(int i=0;i<a.length();i++)list.add(unwrap(a.get(i)));return list;}return value;}
    }

    /**
     * Marks a response that holds no ad, as opposed to a malformed one; loadAd uses it to choose
     * code 10006.
     */
    public static final class NoFillException extends Exception {
        public NoFillException(String message) { super(message); }
    }
    /**
     * Fields are package-private and read by code in this package, such as FuyaoAd.
     */
    public static final class FuyaoPayload {
        final AdCreative creative;
        final double price;
        final String reqId;
        final int actionType;

        /**
         * Takes the action type from the creative's landing type, which is already normalized (7
         * and 8 become 3 and 4), or 0 when there is no creative.
         */
        public FuyaoPayload(AdCreative creative, double price, String reqId) {
            this(creative, price, reqId, creative == null ? 0 : creative.getLandingUrlType());
        }

        public FuyaoPayload(AdCreative creative, double price, String reqId, int actionType) {
            this.creative=creative;
            this.price=price;
            this.reqId=reqId;
            this.actionType=actionType;
        }
    }
}

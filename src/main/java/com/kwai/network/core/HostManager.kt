/*
 * Rewrites and signs outgoing request URLs, and drives host failover through NetIdcManager using a
 * host type. getHostType picks "white" or "api", and each public method passes that type to
 * NetIdcManager, so signing, switching and resetting all act on the same host set. buildSignedUrl
 * may swap the host, computes a MAC over the body keyed by the SDK token, stores it as the "sign"
 * header, then copies every header into the query string. whiteModeEnabled is shared state that,
 * once set, keeps every later call on "white".
 */
package com.kwai.network.core

import android.net.Uri
import android.text.TextUtils
import com.kwai.network.library.adnet.tool.Tool
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.jvm.Volatile

object HostManager {


    @JvmField
    @Volatile
    var whiteModeEnabled = false


    @JvmField
    val appIdWhiteList = HashMap<String, String>().apply {
        put("APP_ID_PLACEHOLDER", "APP_ID_PLACEHOLDER")
    }

    /**
     * 构建真正的请求地址
     */
    @JvmStatic
    fun buildSignedUrl(request: HttpClient.HttpRequest): String {
        var urlBuilder = Uri.parse(request.url()).buildUpon()

        val hostType = getHostType()
        val newHost = NetIdcManager.getMainHost(
            hostType, request.url()
        )

        // The host is replaced only when the request has headers and a main host is known;
        // otherwise the original URL, including its query, is kept.
        var newUriBuilder: Uri.Builder? = null
        if (!request.headers().isNullOrEmpty() && !TextUtils.isEmpty(
                newHost
            )
        ) {
            // 构造一个新的uri
            val uri = urlBuilder.build()

            // scheme :// 用uri.scheme来获取
            // host 换成newHost
            // path/xxx 用uri.path来获取
            // query 去掉
            // fragment 去掉
            var newUri = uri.scheme + "://" + newHost
            if (!TextUtils.isEmpty(uri.path)) {
                newUri += uri.path
            }
            newUriBuilder = Uri.parse(newUri)
                .buildUpon()
        }

        if (newUriBuilder != null) {
            urlBuilder = newUriBuilder
        }

        var hexSign = ""
        val inputContent = Tool.inputContent(request.body() ?: "")
        val token = ServiceProvider.getSDKConfig().token ?: ""
        // On any failure hexSign stays empty and is still written as the "sign" header.
        try {
            val algorithm = Tool.algorithm()
            val mac = Mac.getInstance(algorithm)
            mac.init(SecretKeySpec(token.toByteArray(Charsets.UTF_8), algorithm))
            val bytes = mac.doFinal(inputContent.toByteArray(Charsets.UTF_8))
            hexSign = HexEncoder.encode(bytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The request must be a SignedNetRequest here; the sign goes into its header map, so the
        // loop below also sends it in the query string.
        val signedRequest = request as SignedNetRequest
        signedRequest.headers["sign"] = hexSign

        val headers = signedRequest.headers
        if (!headers.isNullOrEmpty()) {
            // Every header, including sign, becomes a query parameter appended after any query
            // still on the URL.
            for (entry in headers.entries) {
                urlBuilder.appendQueryParameter(
                    entry.key, entry.value
                )
            }
        }
        return urlBuilder.toString()
    }

    /**
     * 尝试恢复到主域名
     */
    @JvmStatic
    fun tryResetToMainHost(request: HttpClient.HttpRequest?){
        // Both this method and trySwitchHost do nothing unless there is a request, NetIdcManager
        // is ready and enabled, and the request has a URL and at least one header.
        if(request == null || !NetIdcManager.isReady() || !NetIdcManager.isNetIdcEnabled()
            || TextUtils.isEmpty(request.url()) || request.headers().isNullOrEmpty()
            || request.headers()?.size ?: 0 <= 0){
            return
        }
        NetIdcManager.tryBackToMainHost(getHostType())
    }
    /**
     * 尝试切换域名
     */
    @JvmStatic
    fun trySwitchHost(request: HttpClient.HttpRequest?){
        if(request == null || !NetIdcManager.isReady() || !NetIdcManager.isNetIdcEnabled()
            || TextUtils.isEmpty(request.url()) || request.headers().isNullOrEmpty()
            || request.headers()?.size ?: 0 <= 0){
            return
        }
        val original = NetIdcManager.getMainHost(
            getHostType(), request.url()
        )
        // Without a known main host there is nothing to switch away from.
        if(TextUtils.isEmpty(original)){
            return
        }

        NetIdcManager.trySwitchHost(getHostType(), original)
    }
    /**
     * 获取host的类型
     */
    @JvmStatic
    fun getHostType() : String {
        if(whiteModeEnabled){
           return "white"

        }
        // Falls back to "api" when the config or app id is missing, or when the app id has no
        // non-empty entry in appIdWhiteList.
        val sdkConfig = ServiceProvider.getSDKConfig() ?: return "api"
        if(TextUtils.isEmpty(sdkConfig.appId)){
            return "api"
        }
        if(TextUtils.isEmpty(appIdWhiteList[sdkConfig.appId])){
            return "api"
        }
        // A match latches white mode, so later calls return "white" at once.
        whiteModeEnabled = true
        return "white"
    }

}

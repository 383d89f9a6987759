/*
 * Fetches an ad configuration over HTTP at most once per 30-minute window, keeps the returned JSON
 * text in memory and parses its keys into limits, ID lists and sorted ad-ID beans.
 * fetchRemoteConfig sets a busy flag, builds a GET URL from the app version and app name, and
 * handles the reply on OkHttp's callback thread. On success every parser reads the same cached
 * string; an empty or unreadable payload is replaced by a bundled asset file, which also backs the
 * lazy getters. Failures notify AdSdk.callBack, or set the fallback flag when no callback exists,
 * then retry with exponential backoff on the main-thread handler.
 */
package app.config

import ad.manager.AdSdk
import analytics.AnalyticsTracker
import analytics.JsonParser
import analytics.MainThread
import analytics.SdkLogger
import text.Strings
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.bean.NativeIdBean
import com.example.ad_lib.sdk.bean.NativeIdList
import com.example.ad_lib.sdk.bean.PromotionBean
import com.example.ad_lib.sdk.bean.PromotionWeightList
import com.example.ad_lib.sdk.bean.SplashIdBean
import com.example.ad_lib.sdk.bean.SplashIdList
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import kotlin.math.pow

/**
 * 广告配置管理器 - 负责从远端获取和管理广告配置
 */
object RemoteConfigManager {
    
    // ==================== HTTP 客户端 ====================
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(5000, TimeUnit.MILLISECONDS)
        .writeTimeout(5000, TimeUnit.MILLISECONDS)
        .readTimeout(5000, TimeUnit.MILLISECONDS)
        .callTimeout(10000, TimeUnit.MILLISECONDS)
        .build()
    
    // ==================== 配置项 ====================
    private var adMaxCount: Int = 1
    /**
     * Both limits start at these defaults, and parseRetryConfig sets them back to 1 and 0 whenever
     * its key cannot be read, rather than keeping the previous value.
     */
    private var adMaxTimeL: Int = 0
    
    /**
     * Stays null until a config holding a readable integer array under its key is parsed; a failed
     * parse keeps the previous list.
     */
    var excludedAppIds: ArrayList<Int>? = null
        private set
    private var openScreenAppIds: ArrayList<Int>? = null
    private var priorityAppIds: ArrayList<Int>? = null
    private var openSplashRatios: ArrayList<Int>? = null
    private var splashIdBeans: ArrayList<SplashIdBean>? = null
    /**
     * Filled by parseNativeIds and already sorted with ComparatorNativeId when assigned.
     */
    var nativeIdBeans: ArrayList<NativeIdBean>? = null
        private set
    var promotionBeans: ArrayList<PromotionBean>? = null
        private set
    
    // ==================== 缓存控制 ====================
    private var cachedConfig: String? = null
    /**
     * Memoized by loadAssetConfig: once set, even to an empty string after a read error, the asset
     * file is not read again.
     */
    private var assetConfig: String? = null
    
    /**
     * A Double because it feeds 2.0.pow for the retry delay; it is reset to 0.0 only on an HTTP
     * 200 reply.
     */
    private var failedInRow: Double = 0.0      // 连续配置失败次数（控制重试）
    /**
     * Updated only on an HTTP 200 reply, so failed attempts do not start the 30-minute quiet
     * period and backoff retries can pass the time gate.
     */
    private var lastFetchTime: Long = 0L
    /**
     * Guards against overlapping requests; it must be cleared on every exit path or all later
     * fetches return early.
     */
    private var fetching: Boolean = false
    private var configSuccess: Boolean = false
    /**
     * Set by markFallback and never cleared here, so it records that at least one result arrived
     * while no callback was registered.
     */
    private var fallbackEnabled: Boolean = false  // 回调未设置时，标记配置结果已返回
    
    // ==================== Getters (对外暴露) ====================
    fun getAdMaxCount(): Int = adMaxCount
    fun getAdMaxTimeL(): Int = adMaxTimeL
    fun getCachedConfig(): String? = cachedConfig
    fun setCachedConfig(config: String?) { cachedConfig = config }
    fun getSplashIdBeans(): ArrayList<SplashIdBean>? = splashIdBeans
    fun getOpenScreenAppIds(): ArrayList<Int>? = openScreenAppIds
    fun getFailedInRow(): Double = failedInRow
    fun setFailedInRow(count: Double) { failedInRow = count }
    /**
     * Setting this to 0 lets the next fetchRemoteConfig call pass the 30-minute gate at once.
     */
    fun setLastFetchTime(time: Long) { lastFetchTime = time }
    fun isConfigSuccess(): Boolean = configSuccess
    fun isFallbackEnabled(): Boolean = fallbackEnabled
    
    // ==================== 远端配置拉取 ====================
    
    /**
     * 拉取远端广告配置（30 分钟内不重复拉取）
     */
    fun fetchRemoteConfig() {
        // The busy check comes before the time check so an in-flight request is never duplicated,
        // even after the window has passed.
        if (fetching) return
        // 30 * 60 * 1000 = 1,800,000 ms; with lastFetchTime at its initial 0 the first call always
        // passes.
        if (System.currentTimeMillis() - lastFetchTime < 30 * 60 * 1000) return
        fetching = true

        val config = AdSdk.loadConfig()
        // Returning clearRequestFlag() resets the busy flag, so a missing request config does not
        // block every later attempt.
        val requestConfig = config?.requestConfig ?: return clearRequestFlag()

        val urlStr = Strings.decode("", "") // 实际 URL
        // A HashMap gives no fixed order, so the two query parameters may appear in either order
        // in the URL.
        val params = HashMap<String, String>().apply {
            put(Strings.decode("", ""), getAppVersionName())
            put(Strings.decode("", ""), requestConfig.app_name.trim())
        }
        SdkLogger.log(Strings.decode("", "") + getAppVersionName() + Strings.decode("", "") + requestConfig.app_name.trim())

        // Each pair is appended with a separator after its value; deleteCharAt then removes the
        // last character, the separator after the final pair.
        val sb = StringBuilder(urlStr).apply {
            append("?")
            params.forEach { (k, v) ->
                append(k).append(Strings.decode("", "")).append(v).append(Strings.decode("", ""))
            }
            deleteCharAt(length - 1)
        }

        val request = Request.Builder().url(sb.toString()).get().build()
        // enqueue runs both callbacks on an OkHttp worker thread, so the fields below are written
        // off the main thread and only the retry and splash check are posted to the main thread.
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                SdkLogger.log(Strings.decode("", "") + e.message)
                // On failure the callback receives the asset config text together with false.
                setConfigSuccess(false)
                if (AdSdk.callBack == null){
                    markFallback()
                }else{
                    AdSdk.callBack?.onBMSConfigCallBack(false, loadAssetConfig());
                }
                clearRequestFlag();
                // Backoff: after the 1st failure the delay is 2^1 = 2 s, after the 3rd it is 8 s,
                // and from the 6th on it stays at 2^6 = 64 s.
                failedInRow = failedInRow + 1 // 累加失败次数
                val delayMs = TimeUnit.SECONDS
                    .toMillis(2.0.pow(minOf(6.0, failedInRow)).toLong())
                MainThread.handler.postDelayed(::retryFetch,delayMs)
            }

            // The busy flag is cleared first so a retry or a new call can start even if parsing
            // below throws.
            override fun onResponse(call: Call, response: Response) {
                clearRequestFlag();
                if (response.code == 200) {
                    lastFetchTime = System.currentTimeMillis()
                    failedInRow = 0.0
                    // When the body is null nothing is parsed, and neither the callback nor
                    // markFallback runs.
                    response.body?.bytes()?.let { bytes ->
                        val resp = String(bytes, Charsets.UTF_8)
                        // Keeps only the nested object under one key, serialized back to text; a
                        // bad JSON reply or a missing key gives null.
                        cachedConfig = try { JSONObject(resp).getJSONObject(Strings.decode("", "")).toString() } catch (e: Exception) { e.printStackTrace();null }
                        // In this branch configSuccess becomes false, but the asset text is still
                        // parsed and passed to the callback.
                        if(cachedConfig.isNullOrEmpty()){// 数据为空时预加载assets中的配置
                            setConfigSuccess(false)
                            cachedConfig = loadAssetConfig()
                            SdkLogger.log(Strings.decode("", ""))
                        }else{
                            setConfigSuccess(true)
                            SdkLogger.log(Strings.decode("", "") + cachedConfig)
                        }
                        // Every parser takes the same string and catches its own exceptions, so
                        // one malformed key does not stop the keys after it.
                        parseRetryConfig(cachedConfig)
                        applyExcludedIds(cachedConfig)
                        parseSequenceIds(cachedConfig)
                        //开屏 解析配置
                        parseSplashIds(cachedConfig)
                        // Posted after parseSplashIds has assigned splashIdBeans, so the
                        // main-thread check runs with the new splash list in place.
                        MainThread.runOnMain(::checkSplashReady)   // 检查开屏准备状态
                        //native 解析配置
                        parseNativeIds(cachedConfig)
                        applyWeightIds(cachedConfig)
                        applyPriorityIds(cachedConfig)
                        //推广权重 解析配置
                        parsePromotionWeights(cachedConfig)
                        parseUnusedIds(cachedConfig)
                        parseDiscardedIds(cachedConfig)
                        // The callback receives the string that was actually parsed, which may be
                        // the asset text when configSuccess is false.
                        if (AdSdk.callBack == null){
                            markFallback()
                        }else{
                            AdSdk.callBack?.onBMSConfigCallBack(isConfigSuccess(), cachedConfig)
                        }
                    }
                } else {
                    // A non-200 reply is closed and then sent through onFailure, so it gets the
                    // same callback, counter increment and backoff as a network error.
                    response.close()
                    onFailure(call, IOException("HTTP " + response.code))
                }
            }
        })
    }

    /**
     * Goes through fetchRemoteConfig, so a retry is still subject to the busy flag and the
     * 30-minute gate.
     */
    private fun retryFetch() {
        fetchRemoteConfig()
    }

    /**
     * 读取应用版本名，失败时返回空串
     */
    private fun getAppVersionName(): String {
        // Requires AdSdk.application to be set; the !! is outside the try, so a null application
        // throws instead of returning an empty string.
        val context = AdSdk.application!!
        val packageManager = context.packageManager
        return try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // A null versionName throws inside the try and yields an empty string.
            packageInfo.versionName!!
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    // ==================== JSON 解析方法 ====================
    
    /**
     * 解析 adMaxCount 与 adMaxTimeL
     */
    fun parseRetryConfig(config: String?) {
        // Each key is read with its own JSONObject parse, so a missing first key does not stop the
        // second from being read.
        if (config.isNullOrEmpty()) return
        adMaxCount = try {
            JSONObject(config).getInt(Strings.decode("", ""))
        } catch (e: Exception) {
            e.printStackTrace()
            1
        }

        adMaxTimeL = try {
            JSONObject(config).getInt(Strings.decode("", ""))
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
        // Called after both values are set, including when they fall back to defaults.
        AnalyticsTracker.updateLogSetting();
    }

    fun applyExcludedIds(config: String?) {
        parseExcludedIds(config)
    }

    /**
     * 解析ID列表
     * 格式:  [id1, id2, ...]
     */
    fun parseExcludedIds(config: String?) {
        // Each element is cast to Int, so [4, 7] gives [4, 7], while an element such as 4.5 or "4"
        // throws, the exception is caught and the previous list is kept.
        if (config.isNullOrEmpty()) return
        try {
            val keyArray = Strings.decode("", "") // 配置键名
            val idArray = JSONObject(config).getJSONArray(keyArray)
            val ids = ArrayList<Int>()
            for (i in 0 until idArray.length()) {
                ids.add(idArray.get(i) as Int)
            }
            excludedAppIds = ids
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * 解析ID列表
     * 格式:  [id1, id2, ...]
     */
    fun parseSequenceIds(config: String?) {
        // Same rules as parseExcludedIds, but the result goes to openScreenAppIds.
        if (config.isNullOrEmpty()) return
        try {
            val keyArray = Strings.decode("", "") // 配置键名
            val idArray = JSONObject(config).getJSONArray(keyArray)
            val ids = ArrayList<Int>()
            for (i in 0 until idArray.length()) {
                ids.add(idArray.get(i) as Int)
            }
            openScreenAppIds = ids
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * 解析开屏广告ID并排序
     * 格式:  [[数值, ID], ...]
     */
    fun parseSplashIds(config: String?) {
        // Each entry must be a pair of strings: [["0.5","a"],["2","b"]] gives beans (0.5f,"a") and
        // (2.0f,"b"), which are then ordered by ComparatorSplashId; entries of another size are
        // skipped.
        if (config.isNullOrEmpty()) return
        try {
            val keyArray = Strings.decode("", "") // 配置键名
            val jsonArray = JSONObject(config).getJSONArray(keyArray).toString()
            val sorted = JsonParser.fromJson(jsonArray, SplashIdList::class.java)
            // A null or empty list returns early and keeps the earlier splashIdBeans.
            if (sorted.isNullOrEmpty()) return
            
            // Both lists grow only together, so index i in firstIds always matches index i in
            // adIds.
            val firstIds = ArrayList<Float>()
            val adIds = ArrayList<String>()
            
            for (i in sorted) {
                if (i.size == 2) {
                    // A first element that is not a numeric string throws, which aborts the whole
                    // parse and keeps the earlier list.
                    firstIds.add((i[0] as String).toFloat())
                    adIds.add(i[1] as String)
                }
            }
            
            val beans = ArrayList<SplashIdBean>()
            for (i in firstIds.indices) {
                beans.add(SplashIdBean(firstIds[i], adIds[i]))
            }
            beans.sortWith(ComparatorSplashId())
            splashIdBeans = beans
        } catch (e: Exception) { e.printStackTrace() }
    }
    /**
     * 解析 native 广告ID并排序
     * 格式:  [[数值, ID], ...]
     */
    fun parseNativeIds(config: String?) {
        // Same pair format and skip rules as parseSplashIds; the result is sorted with
        // ComparatorNativeId.
        if (config.isNullOrEmpty()) return
        try {
            val keyArray = Strings.decode("", "") // 配置键名
            val jsonArray = JSONObject(config).getJSONArray(keyArray).toString()
            val sorted = JsonParser.fromJson(jsonArray, NativeIdList::class.java)
            if (sorted.isNullOrEmpty()) return

            val firstIds = ArrayList<Float>()
            val adIds = ArrayList<String>()

            for (i in sorted) {
                if (i.size == 2) {
                    firstIds.add((i[0] as String).toFloat())
                    adIds.add(i[1] as String)
                }
            }

            val beans = ArrayList<NativeIdBean>()
            for (i in firstIds.indices) {
                beans.add(NativeIdBean(firstIds[i], adIds[i]))
            }
            beans.sortWith(ComparatorNativeId())
            nativeIdBeans = beans
        } catch (e: Exception) { e.printStackTrace() }
    }
    
    /**
     * 解析推广权重并排序
     * 格式:  [[数值, ID], ...]
     */
    fun parsePromotionWeights(config: String?) {
        if (config.isNullOrEmpty()) return
        try {
            val keyArray = Strings.decode("", "") // 配置键名
            val jsonArray = JSONObject(config).getJSONArray(keyArray).toString()
            val sorted = JsonParser.fromJson(jsonArray, PromotionWeightList::class.java)
            if (sorted.isNullOrEmpty()) return
            
            val times = ArrayList<Double>()
            val ids = ArrayList<String>()
            
            for (item in sorted) {
                if (item.size == 2) {
                    times.add((item[0] as String).toDouble())
                    ids.add(item[1] as String)
                }
            }
            
            val beans = ArrayList<PromotionBean>()
            for (i in times.indices) {
                val bean = PromotionBean(times[i], ids[i])
                beans.add(bean)
            }
            beans.sortWith(ComparatorPromotion())
            promotionBeans = beans
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * 解析ID列表（结果不保存）
     * 格式:  [id1, id2, ...]
     */
    fun parseDiscardedIds(config: String?) {
        if (config.isNullOrEmpty()) return
        try {
            val keyArray = Strings.decode("", "") // 配置键名
            val idArray = JSONObject(config).getJSONArray(keyArray)
            val ids = ArrayList<Int>()
            for (i in 0 until idArray.length()) {
                ids.add(idArray.get(i) as Int)
            }
        } catch (e: Exception) { e.printStackTrace() }
    }
    /**
     * 解析ID列表（结果不保存）
     * 格式:  [id1, id2, ...]
     */
    fun parseUnusedIds(config: String?) {
        if (config.isNullOrEmpty()) return
        try {
            val keyArray = Strings.decode("", "") // 配置键名
            val idArray = JSONObject(config).getJSONArray(keyArray)
            val ids = ArrayList<Int>()
            for (i in 0 until idArray.length()) {
                ids.add(idArray.get(i) as Int)
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun applyWeightIds(config: String?) {
        parseWeightIds(config)
    }

    /**
     * 解析权重ID列表
     * 格式:  [id1, id2, ...]
     */
    fun parseWeightIds(config: String?) {
        // Same integer-array rules as parseExcludedIds; the result goes to openSplashRatios.
        if (config.isNullOrEmpty()) return
        try {
            val keyArray = Strings.decode("", "") // 配置键名
            val idArray = JSONObject(config).getJSONArray(keyArray)
            val ids = ArrayList<Int>()
            for (i in 0 until idArray.length()) {
                ids.add(idArray.get(i) as Int)
            }
            openSplashRatios = ids
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun applyPriorityIds(config: String?) {
        parsePriorityIds(config)
    }
    
    /**
     * 解析优先级ID列表
     * 格式:  [id1, id2, ...]
     */
    fun parsePriorityIds(config: String?) {
        // Same integer-array rules as parseExcludedIds; the result goes to priorityAppIds.
        if (config.isNullOrEmpty()) return
        try {
            val keyArray = Strings.decode("", "") // 配置键名
            val idArray = JSONObject(config).getJSONArray(keyArray)
            val ids = ArrayList<Int>()
            for (i in 0 until idArray.length()) {
                ids.add(idArray.get(i) as Int)
            }
            priorityAppIds = ids
        } catch (e: Exception) { e.printStackTrace() }
    }
    
    // ==================== 缓存加载方法 ====================
    
    /**
     * 加载assets中的默认配置
     */
    fun loadAssetConfig(): String? {
        // A non-IOException, such as a null application, is not caught here and leaves assetConfig
        // null, so the next call tries again.
        if (assetConfig == null) {
            val sb = StringBuilder()
            try {
                val fileName = Strings.decode("", "") // 配置文件名
                val assetManager = AdSdk.application!!.resources.assets
                val inputStream = assetManager.open(fileName)
                val isr = InputStreamReader(inputStream)
                val bufferedReader = BufferedReader(isr)
                var line: String?
                while (bufferedReader.readLine().also { line = it } != null) {
                    sb.append(line)
                }
                bufferedReader.close()
                isr.close()
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Assigned even after an IOException, so a failed read is cached as the partial or
            // empty text.
            assetConfig = sb.toString()
        }
        return assetConfig
    }
    
    /**
     * 获取权重ID列表（自动从配置中加载）
     */
    fun getWeightIds(): ArrayList<Int>? {
        // Falls back to the asset file only while no list has been parsed; if the asset lacks the
        // key, every call parses the cached asset text again and still returns null.
        if (openSplashRatios == null) parseWeightIds(loadAssetConfig())
        return openSplashRatios
    }
    
    /**
     * 获取优先级ID列表（自动从配置中加载）
     */
    fun getPriorityIds(): ArrayList<Int>? {
        // Same lazy asset fallback as getWeightIds, for priorityAppIds.
        if (priorityAppIds == null) parsePriorityIds(loadAssetConfig())
        return priorityAppIds
    }
    
    // ==================== 标志管理 ====================

    /**
     * 记录配置是否拉取成功
     */
    fun setConfigSuccess(success: Boolean) {
        configSuccess = success
    }
    
    /**
     * 检查开屏广告是否就绪
     */
    private fun checkSplashReady() {
        val waiting = SplashManager.waitingForInit
        // Shows the splash only when it is still waiting and was started less than 3000 ms ago:
        // started 1200 ms ago leads to checkAndShow, while 4000 ms ago only logs.
        if (waiting && System.currentTimeMillis() - SplashManager.lastStartTime < 3000L) {
            SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", ""))
            SplashManager.checkAndShow()
        } else {
            if (waiting) SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", ""))
        }
    }
    
    /**
     * 清除请求标志，防止重复请求
     */
    fun clearRequestFlag() {
        this.fetching = false
    }
    
    // ==================== 状态标记方法 ====================
    
    /**
     * 回调未设置时，标记配置结果已返回
     */
    fun markFallback() {
        this.fallbackEnabled = true
    }
}

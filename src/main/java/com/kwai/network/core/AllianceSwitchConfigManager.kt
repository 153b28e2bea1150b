/*
 * Fetches the switch configuration over HTTP after a configurable delay, then stores each biz
 * item, plus the list of biz names, in shared preferences. refresh posts a runnable to the
 * TaskScheduler. That runnable builds a request and enqueues it with a SwitchResponseCallback,
 * whose successful result feeds saveAll. saveAll only hands the writing to
 * ServiceProvider.runAsync, so nothing is stored by the time it returns.
 */
package com.kwai.network.core

import android.text.TextUtils
import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.library.switchconfig.model.AllianceSwitchModel
import org.json.JSONArray
import org.json.JSONObject

object AllianceSwitchConfigManager {
    var switchItems: MutableMap<String?, AllianceSwitchModel.SwitchItemModel?>? = HashMap()

    fun refresh() {
        AdLogger.info(TAG, "refreshFromNetWork")
        val r = Runnable {
            val fetcher = SwitchDataFetcher()
            val requestCallback = RequestCallback<AllianceSwitchModel> { saveAll(it) }
            AdLogger.info("SwitchDataFetcher", "sendRequest")
            val request = fetcher.buildRequest()
            ServiceManager.get(HttpService::class.java)
                ?.enqueue(request, SwitchResponseCallback(requestCallback, AllianceSwitchModel::class.java))
        }
        // If ConfigService is missing, the Elvis operator on the post falls back to the same 5000
        // ms default that is used when the key is absent.
        val delayTime = ServiceManager.get(ConfigService::class.java)?.getLong(SwitchKey.SWITCH_UPDATE_DELAY_TIME, 5000L)
        AdLogger.info("SwitchKeyHelper", "getSwitchUpdateDelayTime:$delayTime")
        ServiceManager.get(TaskScheduler::class.java)?.postDelayed(r, delayTime ?: 5000L)
    }

    /**
     * The lock covers only the handoff to runAsync; the preference writes run later inside the
     * runnable, outside this lock.
     */
    @Synchronized
    fun saveAll(model: AllianceSwitchModel?) {
        ServiceProvider.runAsync(Runnable {
            AdLogger.info(TAG, "writeAllToSP")
            if (model == null || model.items == null) {
                AdLogger.info(TAG, "allianceSwitchModel is empty")
                return@Runnable
            }
            val biz = ArrayList<String?>()
            for (itemWrap in model.items) {
                // An item with no biz is skipped entirely, so it is neither stored under its own
                // key nor included in the biz list.
                if (itemWrap == null || TextUtils.isEmpty(itemWrap.biz)) {
                    AdLogger.warn(TAG, "saveAll: itemWrap为空，或者biz为空")
                    continue
                }
                val switchJson = JSONObject()
                if (!TextUtils.isEmpty(itemWrap.biz)) {
                    ServiceProvider.putSafely(switchJson, "biz", itemWrap.biz)
                }
                ServiceProvider.putSafely(switchJson, "values", itemWrap.values)
                val content = switchJson.toString()
                // The name is collected before the context check, so it ends up in the list even
                // if its own entry is not written.
                biz.add(itemWrap.biz)
                if (ServiceManager.getContext() == null) {
                    continue
                }
                SharedPrefsHelper.putString(
                    ConfigServiceImpl.SP_FILE,
                    itemWrap.biz,
                    content,
                    false
                )
            }
            // For example, items with biz a and b plus one null item store the list ["a","b"]
            // under SP_KEY_BIZ, overwriting the previous list.
            val jsonArray = JSONArray()
            for (t in biz) {
                jsonArray.put(t)
            }
            val content = jsonArray.toString()
            if (ServiceManager.getContext() != null) {
                SharedPrefsHelper.putString(
                    ConfigServiceImpl.SP_FILE,
                    ConfigServiceImpl.SP_KEY_BIZ,
                    content,
                    false
                )
            }
        })

    }

    const val TAG = "AllianceSwitchConfigManager"
}

package com.kwai.network.core

import android.content.Context
import android.net.ConnectivityManager
import com.kuaishou.commercial.utility.ioc.ServiceManager

object SharedPrefsHelper {
    private fun prefs(file: String) = ServiceManager.getContext()?.getSharedPreferences(file, Context.MODE_PRIVATE)

    fun putString(file: String, key: String?, value: String?, commit: Boolean) {
        // Without a context the write is skipped silently.
        val editor = prefs(file)?.edit()?.putString(key, value) ?: return
        if (commit) editor.commit() else editor.apply()
    }

    fun getString(file: String, key: String?, default: String?): String? =
        prefs(file)?.getString(key, default) ?: default
}

object NetworkChecker {
    @Suppress("DEPRECATION")
    fun isAvailable(): Boolean =
        (ServiceManager.getContext()?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
            ?.activeNetworkInfo?.isConnected == true
}

object SdkPreconditions {
    fun checkNotNull(o: Any?, msg: String) {
        if (o == null) throw NullPointerException(msg)
    }
}

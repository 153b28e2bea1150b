package com.kwai.network.core

import android.content.Context
import android.os.Looper
import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.core.TestEnv.idleUntil
import com.kwai.network.library.switchconfig.model.AllianceSwitchModel
import com.kwai.network.sdk.api.KwaiAdLoaderManager
import com.kwai.network.sdk.constant.KwaiError
import com.kwai.network.sdk.constant.KwaiError.Companion.FEATURE_DISABLE
import com.kwai.network.sdk.constant.KwaiError.Companion.FEATURE_INIT_ERROR
import com.kwai.network.sdk.loader.business.interstitial.data.*
import com.kwai.network.sdk.loader.business.interstitial.interf.IKwaiInterstitialAdLoadListener
import com.kwai.network.sdk.loader.business.interstitial.service.IKwaiInterstitialAdService
import com.kwai.network.sdk.loader.business.reward.data.*
import com.kwai.network.sdk.loader.business.reward.interf.IKwaiRewardAdLoadListener
import com.kwai.network.sdk.loader.business.reward.service.IKwaiRewardAdService
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor

@RunWith(RobolectricTestRunner::class)
class SwitchConfigTest {
    private val sp = RuntimeEnvironment.getApplication().getSharedPreferences("alliance_sp_switch", Context.MODE_PRIVATE)
    /**
     * Holds a JSON array of the stored biz names; each name is in turn the key of that biz's own
     * values, as the first test checks with "f".
     */
    private val BIZ = "key_alliance_sp_switch_biz"
    private val PATH = "/rest/n/switch/config"
    /**
     * A getter, so each read looks ServiceManager up again rather than keeping the instance found
     * first.
     */
    private val config get() = ServiceManager.get(ConfigService::class.java)
    /**
     * Both listeners append here, so assertions see interstitial and reward failures together in
     * the order they were reported; JUnit builds a new instance per test, so the list starts empty
     * each time.
     */
    private val errors = mutableListOf<KwaiError>()
    private val interstitial = KwaiInterstitialAdConfig(object : IKwaiInterstitialAdLoadListener {
        override fun onAdLoadStart(trackId: String?) {}
        override fun onAdLoadFailed(trackId: String?, error: KwaiError) { errors += error }
        override fun onAdLoadSuccess(trackId: String?, ad: KwaiInterstitialAd?) {}
    }, null)
    private val reward = KwaiRewardAdConfig(object : IKwaiRewardAdLoadListener {
        override fun onAdLoadStart(trackId: String?) {}
        override fun onAdLoadFailed(trackId: String?, error: KwaiError) { errors += error }
        override fun onRewardAdCached(trackId: String?, ad: KwaiRewardAd?) {}
    }, null)

    @After fun noAnswer() = TestEnv.server.answer(PATH, 404, "")

    /** init's refresh fetches after its 5 s delay and saves in the background. */
    private fun initWith(items: String): KwaiAdLoaderManager {
        // items is spliced into the array as it stands, so callers pass complete JSON objects
        // separated by commas.
        TestEnv.server.answer(PATH, """{"status":200,"message":"ok","data":{"items":[$items]}}""")
        val manager = TestEnv.init()
        // The main looper is paused under Robolectric, so its clock must be advanced past the
        // delay for the refresh to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The BIZ key appearing is what marks the background save as written; idleUntil fails the
        // test after its 8 s default.
        idleUntil { sp.contains(BIZ) }
        return manager
    }

    @Test
    fun refreshStoresSwitchesReadByConfigService() {
        // enableReward is not sent, so the reward check below expects true, the default it passes
        // in; 7000 from the server must win over the 5000 default.
        initWith("""{"biz":"f","values":{"enableInterstitial":false,"enableNetIdc":true,"switchUpdateDelayTime":7000}}""")
        assertEquals("""["f"]""", sp.getString(BIZ, null))
        assertTrue(sp.getString("f", null)!!.contains("\"enableNetIdc\":true"))
        assertFalse(config.isEnabled(SwitchKey.SWITCH_ENABLE_FEATURE_INTERSTITIAL, true))
        assertTrue(config.getBooleanSwitch(SwitchKey.SWITCH_ENABLE_FEATURE_NET_IDC, false))
        assertTrue(config.getBooleanSwitch(SwitchKey.SWITCH_ENABLE_FEATURE_REWARD, true))
        assertEquals(7000L, config.getLong(SwitchKey.SWITCH_UPDATE_DELAY_TIME, 5000L))
    }

    @Test
    fun loaderIsRealWhenOnErrorWhenOffOrBeforeInit() {
        val manager = initWith("""{"biz":"f","values":{"enableInterstitial":false}}""")
        // With enableInterstitial false, loadAd reports FEATURE_DISABLE through the listener
        // rather than loading.
        manager.buildInterstitialAdLoader(interstitial).loadAd(KwaiInterstitialAdRequest("t"))
        assertEquals(listOf(FEATURE_DISABLE), errors)
        // Reward was not switched off, so the manager returns a real RewardAdLoader.
        assertTrue(manager.buildRewardAdLoader(reward) is RewardAdLoader)

        // register() rejects null: the looked-up services leave the map for a while.
        @Suppress("UNCHECKED_CAST")
        val map = ServiceManager::class.java.getDeclaredField("services").apply { isAccessible = true }.get(null) as MutableMap<Class<*>, Any>
        // The !! fails the test at once if any of the three services was never registered.
        val saved = listOf(ConfigService::class.java, IKwaiInterstitialAdService::class.java, IKwaiRewardAdService::class.java)
            .associateWith { map.remove(it)!! }
        // The finally puts the services back even if a load throws, because the registry is static
        // and later tests need it.
        try {
            manager.buildInterstitialAdLoader(interstitial).loadAd(KwaiInterstitialAdRequest("t"))
            manager.buildRewardAdLoader(reward).loadAd(KwaiRewardAdRequest("t"))
        } finally {
            map.putAll(saved)
        }
        // With the services gone, both loaders report FEATURE_INIT_ERROR, appended after the
        // earlier FEATURE_DISABLE.
        assertEquals(listOf(FEATURE_DISABLE, FEATURE_INIT_ERROR, FEATURE_INIT_ERROR), errors)
    }

    @Test
    fun itemWithoutBizSkippedAndEmptyModelKeepsStoredValues() {
        // The first item has no biz and is skipped, so its enableReward false never takes effect
        // and only "f" is stored.
        initWith("""{"values":{"enableReward":false}},{"biz":"f","values":{"enableInterstitial":false}}""")
        assertEquals("""["f"]""", sp.getString(BIZ, null))
        assertTrue(config.isEnabled(SwitchKey.SWITCH_ENABLE_FEATURE_REWARD, true))

        // The test counts on each saveAll call below finishing one task on this pool, so it waits
        // for two more completed tasks before reading the store.
        val pool = ThreadUtils.executor as ThreadPoolExecutor
        val done = pool.completedTaskCount + 2
        AllianceSwitchConfigManager.saveAll(null)
        AllianceSwitchConfigManager.saveAll(AllianceSwitchModel())
        idleUntil { pool.completedTaskCount >= done }
        // Neither a null nor an empty model replaces the stored biz list or the values of "f".
        assertEquals("""["f"]""", sp.getString(BIZ, null))
        assertFalse(config.isEnabled(SwitchKey.SWITCH_ENABLE_FEATURE_INTERSTITIAL, true))
    }
}

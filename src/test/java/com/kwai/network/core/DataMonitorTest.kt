/*
 * Tests the data monitor. The first test stores a switch config with rules for knAdInfo in shared
 * preferences, reports an ad through the registered AdReporter and checks the log report that
 * reaches the test server. The other two tests run ConditionDataParser directly on rule maps. They
 * check which rules sampling, the version range and ignoreResult skip, and how a rule() call over
 * a list keys its results by element position.
 */
package com.kwai.network.core

import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.framework.adCommon.model.KNAdInfo
import com.kwai.network.library.datamonitor.bean.DataCheckRuleMap
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataMonitorTest {
    @Test
    fun reportsMatchedRulesOfReceivedAd() {
        TestEnv.init()
        // The switch preferences list biz g, whose values carry dataMonitorRules for knAdInfo.
        // There the common script copies creativeId into cid, and rule g_dear checks price > 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("alliance_sp_switch", 0).edit()
            .putString("key_alliance_sp_switch_biz", "[\"g\"]")
            .putString("g", """{"values":{"dataMonitorRules":{"knAdInfo":{"commonParamScript":"$.cid = $.creativeId",
                "rules":{"g_dear":{"script":"$.price > 1"}}}}}}""").commit()
        // Price 2.5 makes $.price > 1 true, so g_dear is reported, and the common script puts c9
        // into cid.
        val ad = KNAdInfo().apply { creativeId = "c9"; price = "2.5" }
        ServiceManager.get(AdReporter::class.java)!!.report(ad, "knAdInfo", AdInfoWrapper(ad))
        // Filtering on the rule name ignores any other log events sent in the meantime.
        val sent = { TestEnv.received("/rest/n/log/report").filter { "g_dear" in it.body } }
        TestEnv.idleUntil { sent().isNotEmpty() }
        // single fails the test if the event was sent more than once.
        val event = JSONObject(sent().single().body)
        val content = JSONObject(event.getString("content"))
        assertEquals(listOf("knAdInfo", "c9"), listOf(content["data_type"], content["cid"]))
        assertEquals(true, content.getJSONObject("data_error").getJSONObject("script_value").has("script"))
    }

    @Test
    fun skipsBySamplingVersionAndIgnoreResult() {
        // With in and wide both kept, the expected version is 1.2.14. wide keeps it only because
        // the parts compare as numbers: 2 is less than 10, so 1.2.14 lies between 1.2 and 1.10.
        // low and high exclude it, off has sample rate 0, ign is set to ignore its result, and
        // no's script is 0.
        val maps = DataCheckRuleMap(JSONObject("""{"m":{"rules":{"in":{"script":"1","versionRule":{"minVersion":"1.2.14","maxVersion":"1.2.14"}},
            "wide":{"script":"1","versionRule":{"minVersion":"1.2","maxVersion":"1.10"}},"low":{"script":"1","versionRule":{"minVersion":"1.2.15"}},
            "high":{"script":"1","versionRule":{"maxVersion":"1.2.13"}},"off":{"script":"1","sampleRate":0},
            "ign":{"script":"1","ignoreResult":true},"no":{"script":"0"}}}}"""))
        val seen = mutableListOf<String>()
        // The callback records each reported rule name, so the reported names and the output keys
        // must match.
        val out = ConditionDataParser.parseData(ConditionDataParser({ t, _, _ -> seen += t }, maps), JSONObject(), maps["m"]!!)
        assertEquals(setOf("in", "wide"), out.keys().asSequence().toSet())
        assertEquals(setOf("in", "wide"), seen.toSet())
    }

    @Test
    fun ruleCallNumbersListResultsByPosition() {
        // r calls the sub map on $.items, and sub's rule big matches elements whose v is above 2.
        val maps = DataCheckRuleMap(JSONObject("""{"m":{"rules":{"r":{"script":"rule($.items, \"sub\") == 0"}}},
            "sub":{"rules":{"big":{"script":"$.v > 2"}}}}"""))
        val seen = mutableListOf<String>()
        // items is a string holding a JSON array, so rule() has to parse it; the values 5 and 7
        // match big, and 1 does not.
        val data = JSONObject("""{"items":"[{\"v\":5},{\"v\":1},{\"v\":7}]"}""")
        val out = ConditionDataParser.parseData(ConditionDataParser({ t, _, _ -> seen += t }, maps), data, maps["m"]!!)
        val value = out.getJSONObject("r").getJSONObject("script_value")
        // Results are keyed Object plus the element's index, so the matches at indexes 0 and 2
        // appear and index 1 is absent.
        assertEquals(listOf("Object0", "Object2"), listOf("Object0", "Object1", "Object2").filter { value.has(it) })
        // big is reported once per matching element, before r itself.
        assertEquals(listOf("big", "big", "r"), seen)
    }
}

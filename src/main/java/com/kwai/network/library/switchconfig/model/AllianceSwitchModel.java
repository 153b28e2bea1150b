/*
 * Reads each item's biz and values object into a SwitchItemModel.
 */
package com.kwai.network.library.switchconfig.model;

import com.kwai.network.core.IJsonParse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The switch config answer: {"items":[{"biz":..,"values":{..}}]}; an item without biz is kept. */
public class AllianceSwitchModel implements IJsonParse {
    public List<SwitchItemModel> items;

    @Override
    public void parseJson(JSONObject json) {
        JSONArray array = json.optJSONArray("items");
        // A missing items array leaves items null rather than empty, so readers must check for
        // null.
        if (array == null) {
            return;
        }
        items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Entries that are not objects are skipped and add no item.
            if (o == null) {
                continue;
            }
            SwitchItemModel item = new SwitchItemModel();
            // isNull is true both for a missing key and for a JSON null, which optString would
            // turn into text; such items get a null biz.
            item.biz = o.isNull("biz") ? null : o.optString("biz");
            // values is null when it is absent or is not an object.
            item.values = o.optJSONObject("values");
            items.add(item);
        }
    }

    public static class SwitchItemModel {
        public String biz;
        public JSONObject values;
    }
}

package com.kwai.network.sdk.loader.common;

import java.util.HashMap;
import java.util.Map;

/** A request for one ad of a slot (its tag id); extParams go to the server with it. */
public class KwaiAdRequest {
    private final String tagId;
    private final Map<String, String> extParams = new HashMap<>();

    public KwaiAdRequest(String tagId) {
        this.tagId = tagId;
    }

    public String getTagId() {
        return tagId;
    }

    /**
     * Returns the live map rather than a copy, so callers add their params to it directly.
     */
    public Map<String, String> getExtParams() {
        return extParams;
    }
}

package com.ixberia.rgc.android.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The contents of one sync, by content id, in the order the web service sent them.
 */
public class SynchResp {

    /**
     * Insertion order is kept; a repeated id keeps its first place.
     */
    private Map<Integer, Content> contents = new LinkedHashMap<Integer, Content>();

    public Map<Integer, Content> getContents() {
        return contents;
    }
}

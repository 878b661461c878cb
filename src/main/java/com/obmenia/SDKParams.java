/*
 * Holds the SDK settings as a HashMap of strings; getString is a plain get, so a missing key gives
 * null.
 */
package com.obmenia;

import java.util.HashMap;

/**
 * The game's settings for the SDK, as strings by key (BUER_DOMAIN, BUER_PROTOCOL_GUIDELINE).
 */
public class SDKParams extends HashMap<String, String> {

    public String getString(String key) {
        return get(key);
    }
}

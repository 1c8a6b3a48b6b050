package com.ralnevio.common;

/**
 * Supplies the screens' texts in place of the string resources.
 */
public interface LocalizationCallbacks {

    /**
     * @param key the name of the string resource, e.g. "hint_fit2"
     * @return the text to show, or null to show the resource
     */
    String getLocalization(String key);
}

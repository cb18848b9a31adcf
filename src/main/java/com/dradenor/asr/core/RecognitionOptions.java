/*
 * Holds recognition settings as a string-keyed map of int, boolean or String values, set by
 * chained setOption calls or copied from another instance through setOptions or the copy
 * constructor.
 */
package com.dradenor.asr.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RecognitionOptions {
    private Map<String, Object> options = new HashMap<>();

    public RecognitionOptions() {
    }

    public RecognitionOptions(RecognitionOptions previousOptions) {
        setOptions(previousOptions);
    }

    public RecognitionOptions setOption(String key, int value) {
        options.put(key, value);
        return this;
    }

    public RecognitionOptions setOption(String key, boolean value) {
        options.put(key, value);
        return this;
    }

    public RecognitionOptions setOption(String key, String value) {
        options.put(key, value);
        return this;
    }

    /**
     * Copies every entry of the given options and replaces any value already stored under the same
     * key; a null argument throws NullPointerException.
     */
    public RecognitionOptions setOptions(RecognitionOptions options) {
        for (Map.Entry<String, Object> option : options.listOptions()) {
            this.options.put(option.getKey(), option.getValue());
        }
        return this;
    }

    public Set<Map.Entry<String, Object>> listOptions() {
        return Collections.unmodifiableSet(options.entrySet());
    }
}

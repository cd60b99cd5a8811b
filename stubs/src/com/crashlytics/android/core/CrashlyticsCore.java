// Stands for Crashlytics' CrashlyticsCore (com.crashlytics.sdk.android:crashlytics-core), which is not served.
package com.crashlytics.android.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the custom keys reported with crashes; a disabled core keeps none.
 */
public class CrashlyticsCore {

    private final boolean disabled;
    private final Map<String, String> keys = new ConcurrentHashMap<>();

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public void setString(String key, String value) {
        if (!disabled && key != null) {
            keys.put(key, String.valueOf(value));
        }
    }

    public void setBool(String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}

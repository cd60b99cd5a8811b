// Stands for Fabric (io.fabric.sdk.android:fabric), which is not served.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the kits of the app; {@link #with} makes them available through {@link #getKit}.
 */
public class Fabric {

    private static volatile Fabric singleton;

    private final List<Kit> kits;

    Fabric(Builder builder) {
        kits = builder.kits;
    }

    public static Fabric with(Fabric fabric) {
        // Each call replaces the stored instance and starts no kit, unlike Fabric, which keeps the
        // first instance and initializes its kits.
        singleton = fabric;
        return fabric;
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        if (singleton != null) {
            for (Kit kit : singleton.kits) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }

    public static class Builder {
        private String appIdentifier;
        private String appInstallIdentifier;
        private List<Kit> kits = Arrays.asList();

        public Builder(Context context) {
        }

        public Builder appIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
            return this;
        }

        public Builder appInstallIdentifier(String appInstallIdentifier) {
            this.appInstallIdentifier = appInstallIdentifier;
            return this;
        }

        public Builder kits(Kit... kits) {
            this.kits = Arrays.asList(kits);
            return this;
        }

        public Fabric build() {
            return new Fabric(this);
        }
    }
}

// Stands for Fabric's Kit (io.fabric.sdk.android:fabric), which is not served.
package io.fabric.sdk.android;

public abstract class Kit {
}

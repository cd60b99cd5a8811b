/*
 * Holds the app's cloud-messaging receive permission name.
 */
package com.brivivel.android.app;

public final class Manifest$permission {
  public static final String C2D_MESSAGE = "com.brivivel.confg1yg6x.permission.C2D_MESSAGE";
}

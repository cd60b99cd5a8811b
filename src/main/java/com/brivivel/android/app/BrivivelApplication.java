package com.brivivel.android.app;

/**
 * The application class named in the manifest.
 */
public class BrivivelApplication extends BaseBrivivelApplication {
}

/*
 * Robolectric calls onSetupApplicationState while it prepares each test's application, so
 * AndroidKeyStoreProvider is installed before any test code runs.
 */
package com.google.android.exoplayer2.tvonlineplus;

import androidkeystore.AndroidKeyStoreProvider;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/** Installs the AndroidKeyStore stand-in before each test. */
public final class KeyStorePlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        AndroidKeyStoreProvider.install();
    }
}

/*
 * Runs a target-specific action chosen by kind: kind 0 requires a LoginActivity target and calls
 * LoginActivity.resetDoubleBackExit on it, and any other kind does nothing.
 */
package com.google.android.exoplayer2.tvonlineplus;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                LoginActivity.resetDoubleBackExit((LoginActivity) this.target);
                return;
            default:
                return;
        }
    }
}

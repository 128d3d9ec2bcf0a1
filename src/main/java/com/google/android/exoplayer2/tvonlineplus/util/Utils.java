/*
 * Compares the first four digits of the installed APK's byte length with the api_seguridad string
 * resource. If they differ and the context is an Activity, it finishes that activity and the
 * others below it in the task.
 */
package com.google.android.exoplayer2.tvonlineplus.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.exoplayer2.tvonlineplus.R;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class Utils {
    public static final Utils INSTANCE = new Utils();

    private Utils() {
    }

    public static final void checkAndDate(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Utils utils = INSTANCE;
        // getApkSize casts the file length to int. For example, 23456789 becomes "2345".
        String substring = String.valueOf(getApkSize(context)).substring(0, 4);
        Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String…ing(startIndex, endIndex)");
        // Contexts that are not Activities never trigger closure, even on a mismatch.
        if (!Intrinsics.areEqual(substring, context.getString(R.string.api_seguridad)) && (context instanceof Activity)) {
            utils.handleAppClosure(context);
        }
    }

    public static final int getApkSize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return (int) new File(context.getApplicationInfo().sourceDir).length();
    }

    private final void handleAppClosure(Context context) {
        performFinalClosure(context);
    }

    private final void performFinalClosure(Context context) {
        // finishAffinity finishes this activity and those below it in the current task that share
        // its affinity.
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
    }
}

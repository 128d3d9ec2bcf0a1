package com.google.android.exoplayer2.tvonlineplus

import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start: LoginActivity launched as the launcher launches it, on Robolectric, with the Firebase
 * stand-ins and the back end on this machine answering api_date; prints what the screen shows.
 * `mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "start-1")
        Backend.callable("api_date", """{"message":0}""")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val login = Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
        waitUntil { login.findViewById<TextView>(R.id.btn_login).isEnabled }
        println("LoginActivity shows: " + screen(login).joinToString(" | "))
        println("Fields and buttons enabled: " + listOf(R.id.et_email, R.id.et_password, R.id.btn_login, R.id.btn_tv)
            .all { login.findViewById<TextView>(it).isEnabled })
    }
}

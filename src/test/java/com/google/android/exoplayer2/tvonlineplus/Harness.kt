package com.google.android.exoplayer2.tvonlineplus

import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.exoplayer2.tvonlineplus.util.Preferences
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The back end on this machine for the tests and the start: each callable and list URL answers what a test set. */
object Backend {
    val answers = ConcurrentHashMap<String, String>()
    val calls = ConcurrentHashMap<String, String>()
    val headers = ConcurrentHashMap<String, okhttp3.Headers>()
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                calls[request.path!!] = request.body.readUtf8()
                headers[request.path!!] = request.headers
                val body = answers[request.path!!] ?: return MockResponse().setResponseCode(500)
                // An empty page stands for a stream still on its way: the request is taken, no answer comes.
                return if (body.isEmpty()) MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE) else MockResponse().setBody(body)
            }
        }
        start()
        System.setProperty("firebase.functions.url", url("/").toString())
    }

    fun callable(name: String, result: String) = answers.put("/$name", """{"result":$result}""")
    fun page(path: String, body: String): String = server.url(path).toString().also { answers[path] = body }
}

/** Idles the main looper (moving its clock) until [done] holds. */
fun waitUntil(seconds: Long = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out; dialog: ${dialogTexts()}" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(2)
    }
}

fun texts(view: View?): List<String> = when {
    view == null || !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString().ifEmpty { view.hint?.toString().orEmpty() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun screen(activity: Activity) = texts(activity.window.decorView)

/** Texts of the dialog or sheet on top, if one shows. */
fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) } ?: emptyList()

/** An account signed out again, with its users/{uid} document when [doc] is given. */
fun account(email: String, password: String, doc: Map<String, Any>? = mapOf("email" to email)): String {
    val auth = FirebaseAuth.getInstance()
    auth.createUserWithEmailAndPassword(email, password)
    val uid = auth.signInWithEmailAndPassword(email, password).result.user.G()
    if (doc != null) FirebaseFirestore.getInstance().collection("users").document(uid).set(doc)
    auth.d()
    return uid
}

/** Presses a button of the dialog on top and lets its handler run. */
fun press(which: Int) {
    (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** admin/cliente as it matches this build. */
fun cliente() = RuntimeEnvironment.getApplication().let {
    mapOf("versionCode" to 1, "versionName" to "1.0", "packageName" to it.packageName, "appName" to it.getString(R.string.application_name))
}

/** Signs [email] in on this device ([androidId]) with saved profile 2 and an admin/cliente that matches; gives its uid. */
fun signIn(email: String, androidId: String): String {
    val app = RuntimeEnvironment.getApplication()
    val uid = account(email, "clave")
    FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "clave")
    Preferences(app).putInt(app.getString(R.string._7), 2)
    FirebaseFirestore.getInstance().collection("admin").document("cliente").set(cliente())
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)
    return uid
}

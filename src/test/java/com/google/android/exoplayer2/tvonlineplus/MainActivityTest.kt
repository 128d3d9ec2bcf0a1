/*
 * Tests MainActivity under Robolectric. Each test signs one user in, queues a setVerificat answer
 * and opens the activity, then drives profiles, menus and dialogs while polling the rendered
 * texts. lista() builds a list in the back end's JSON shape and passes each URI through
 * Preferences.encrypt, so the activity has to decrypt it. verification() registers four Backend
 * pages holding such lists and puts their URLs into the answer. A test can therefore remove one
 * page's answer to make that list fail.
 */
package com.google.android.exoplayer2.tvonlineplus

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.exoplayer2.tvonlineplus.util.Preferences
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/** A list as the back end serves it: one category with one card per name, URIs encrypted with the app key. */
fun lista(category: String, vararg names: String): String {
    val prefs = Preferences(RuntimeEnvironment.getApplication())
    // Each name becomes one card with empty icon and DRM fields and no headers. For example,
    // lista("ACCION", "Pelicula Dos") yields one category ACCION holding a single card named
    // Pelicula Dos.
    val items = names.joinToString(",") {
        """{"name":"$it","icono":"","uri":"${prefs.encrypt("http://localhost/$it.m3u8")}","drm_scheme":"","drm_license_uri":"","headers":{}}"""
    }
    return """[{"name":"$category","lista":[$items]}]"""
}

/** setVerificat's answer with the four list URLs. */
fun verification(status: Int, demo: Boolean = false) = """{"message":$status,"fecha":1767268800000,"demo":$demo,
    "listaUno":"${Backend.page("/uno", lista("DEPORTES", "Canal Uno"))}","listaDos":"${Backend.page("/dos", lista("ACCION", "Pelicula Dos"))}",
    "listaTres":"${Backend.page("/tres", lista("DRAMA", "Serie Tres"))}","listaCuatro":"${Backend.page("/cuatro", lista("NOCHE", "Adulto Cuatro"))}"}"""

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set before each test by signIn and used to read this user's Firestore document.
     */
    private lateinit var uid: String

    @Before
    fun signedIn() {
        uid = signIn("main@mail.com", "movil-1")
    }

    private fun open(status: Int = 0, demo: Boolean = false): MainActivity {
        // The answer is queued before the activity is built because building it already calls
        // setVerificat, as the test without an answer shows.
        Backend.callable("setVerificat", verification(status, demo))
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun MainActivity.shows(text: String) = waitUntil { screen(this).contains(text) }

    /**
     * Returns visibility flags in the order the ids are given, e.g. [false, true, false] when only
     * the second is shown.
     */
    private fun visible(activity: MainActivity, vararg ids: Int) = ids.map { activity.findViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun verificationShowsExpiryProfileAndFirstList() {
        val activity = open()
        activity.shows("Canal Uno")
        assertTrue(screen(activity).containsAll(listOf("Tu cuenta vence 01/01/2026", "Deportes")))
        // With status 0, only the second profile chip shows, and the recorded setVerificat body
        // carries perfil 2.
        assertEquals(listOf(false, true, false), visible(activity, R.id.perfilUno, R.id.perfilDos, R.id.perfilTres))
        assertTrue(activity.findViewById<View>(R.id.menuCuatro).isEnabled)
        assertTrue(Backend.calls["/setVerificat"]!!.contains("\"perfil\":2"))
    }

    @Test
    fun eachStatusShowsItsSheetOrDialog() {
        // Each status maps to the text of its sheet or dialog. Statuses 1, 3, 4 and 5 add the
        // signed-in email after a blank line, and 99 checks the fallback for a code not listed.
        for ((status, text) in listOf(1 to "Error al verificar la cuenta\n\nmain@mail.com", 3 to "Su cuenta ha expirado\n\nmain@mail.com",
            4 to "Su cuenta está desactivada\n\nmain@mail.com", 5 to "Su demo ha expirado\n\nmain@mail.com",
            6 to "Error de fecha del celular", 10 to "Acceso Bloqueado", 99 to "Error desconocido al verificar la cuenta")) {
            open(status)
            waitUntil { dialogTexts().contains(text) }
        }
        // With no answer, the call itself fails and shows its own dialog. A demo answer of status
        // 0 then still loads the lists but toasts a demo notice.
        Backend.answers.remove("/setVerificat")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { dialogTexts().contains("Error al llamar a la función de verificación") }
        open(0, demo = true).shows("Canal Uno")
        assertEquals("Estas usando una demo", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tappingAProfileRegistersThisDeviceAndKeepsItAlone() {
        // Status 7 shows all three profile chips. Tapping perfilTres records this device's
        // ANDROID_ID under dispositivo.p3, leaves only that chip, loads the lists and saves 3
        // under _7. A second tap brings all three chips back.
        val activity = open(7)
        waitUntil { visible(activity, R.id.perfilUno, R.id.perfilDos, R.id.perfilTres) == listOf(true, true, true) }
        activity.findViewById<View>(R.id.perfilTres).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Dispositivo registrado" }
        // Idling one second lets the queued main-thread work finish before the Firestore document
        // and the chips are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val user = FirebaseFirestore.getInstance().collection("users").document(uid).get().result
        assertEquals("movil-1", user.get("dispositivo.p3"))
        assertEquals(listOf(false, false, true), visible(activity, R.id.perfilUno, R.id.perfilDos, R.id.perfilTres))
        activity.shows("Canal Uno")
        assertEquals(3, Preferences(app).getInt(app.getString(R.string._7), 0))
        activity.findViewById<View>(R.id.perfilTres).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(true, true, true), visible(activity, R.id.perfilUno, R.id.perfilDos, R.id.perfilTres))
    }

    @Test
    fun menusLoadTheirListsSearchThemAndAFailedListIsToasted() {
        val activity = open()
        activity.shows("Canal Uno")
        activity.findViewById<View>(R.id.menuDos).performClick()
        activity.shows("Pelicula Dos")
        activity.findViewById<View>(R.id.menuCuatro).performClick()
        // menuCuatro starts SearchActivity with the items of the list last shown (Pelicula Dos,
        // from menuDos) and moderSearch 2.
        val search = shadowOf(activity).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        assertEquals(listOf("Pelicula Dos"), search.getParcelableArrayListExtra<ListaItem>("listaSearch")!!.map { it.name })
        assertEquals("2", search.getStringExtra("moderSearch"))
        activity.findViewById<View>(R.id.menuTres).performClick()
        activity.shows("Serie Tres")
        // A list tapped and left before it arrives is dropped: only the last one tapped shows.
        activity.findViewById<View>(R.id.menuDos).performClick()
        activity.findViewById<View>(R.id.menuUno).performClick()
        activity.shows("Canal Uno")
        // Waiting half a second more gives a late menuDos answer time to overwrite the screen. The
        // filter then proves that only the menuUno category and card are present.
        val settled = System.currentTimeMillis() + 500
        waitUntil { System.currentTimeMillis() > settled }
        assertEquals(listOf("Deportes", "Canal Uno"), screen(activity).filter { it in listOf("Deportes", "Canal Uno", "Acción", "Pelicula Dos") })
        // Dropping the /uno page makes the next menuUno load fail and toast an error.
        Backend.answers.remove("/uno")
        activity.findViewById<View>(R.id.menuUno).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Error: en la lista" }
    }

    @Test
    fun accessCodeLoadsTheFourthListOnlyWithTheRightCode() {
        val activity = open()
        activity.shows("Canal Uno")
        // The first attempt invokes a MainActivityTapListener built with 0 directly; the second
        // uses menuCinco's own click, and both open the code dialog.
        MainActivityTapListener(activity, 0).onClick(activity.findViewById(R.id.menuCinco))
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findEdit(dialog).setText("123")
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Código incorrecto", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.menuCinco).performClick()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findEdit(dialog).setText("ACCESS_CODE")
        press(DialogInterface.BUTTON_POSITIVE)
        activity.shows("Adulto Cuatro")
    }

    private fun findEdit(dialog: AlertDialog): EditText {
        // Searches the dialog's view tree depth first for the first EditText; the !! fails the
        // test if the dialog has none.
        fun find(v: View): EditText? = v as? EditText ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(dialog.window!!.decorView)!!
    }

    @Test
    fun logOutClearsSignsOutAndOpensLoginWhileActualizarRestarts() {
        val activity = open()
        activity.shows("Canal Uno")
        activity.findViewById<View>(R.id.menuCerrar).performClick()
        // The neutral button of the menuCerrar dialog restarts MainActivity. The positive one
        // signs out, leaves _7 reading as 0 and opens LoginActivity.
        press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.menuCerrar).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Sesión cerrada", ShadowToast.getTextOfLatestToast())
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
        assertEquals(0, Preferences(app).getInt(app.getString(R.string._7), 0))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun anOutdatedAppIsWarnedAndAMatchingOneIsNot() {
        val cliente = FirebaseFirestore.getInstance().collection("admin").document("cliente")
        // current holds the cliente document's fields as cliente() gives them. Unchanged, they
        // raise no warning. Overwriting the document with any one of the four fields changed makes
        // the next open warn that the app is outdated.
        val current = cliente()
        open().shows("Canal Uno")
        assertFalse(dialogTexts().contains("¡Advertencia! La aplicación esta desactualizada."))
        for ((field, value) in listOf("versionCode" to 2, "versionName" to "0.9", "packageName" to "otro", "appName" to "Otra")) {
            cliente.set(current + (field to value))
            open()
            waitUntil { dialogTexts().contains("¡Advertencia! La aplicación esta desactualizada.") }
        }
    }

    @Test
    fun guardsCloseOnVpnOrNoUserAndTheSizeCheckStays() {
        // The first open is expected to be finishing at once. With no current user, opening starts
        // LoginActivity instead.
        assertTrue(open().isFinishing)
        FirebaseAuth.getInstance().d()
        val noUser = open()
        assertEquals(LoginActivity::class.java.name, shadowOf(noUser).nextStartedActivity.component!!.className)
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Capabilities carrying TRANSPORT_VPN are attached to the active network, which the next
        // open reads and answers with a toast.
        val vpn = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_VPN) }
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, vpn)
        open()
        assertEquals("Desactiva tu VPN", ShadowToast.getTextOfLatestToast())
    }
}

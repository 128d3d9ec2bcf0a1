package com.google.android.exoplayer2.tvonlineplus

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.leanback.widget.ListRowPresenter
import com.google.android.exoplayer2.tvonlineplus.leanback.LeanbackActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-television") // a TV screen: every row of the list lays out
class LeanbackActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var uid: String

    /**
     * Runs before each test, so every test sees profile 2, a matching admin/cliente and ANDROID_ID
     * tele-1.
     */
    @Before
    fun signedInOnTv() {
        uid = signIn("tv@mail.com", "tele-1")
    }

    /**
     * The callable answer is set before the activity is built, so the activity's first
     * verification call already gets it.
     */
    private fun open(status: Int = 0, demo: Boolean = false): LeanbackActivity {
        Backend.callable("setVerificat", verification(status, demo))
        return Robolectric.buildActivity(LeanbackActivity::class.java).setup().get()
    }

    private fun LeanbackActivity.shows(text: String) = waitUntil { screen(this).contains(text) }

    /**
     * Finds, depth first, the first TextView whose text matches exactly, then climbs to the
     * nearest ancestor with a click listener, because a card's listener sits on the card rather
     * than on its title; with no match, the !! fails.
     */
    private fun click(root: View, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var view = find(root)!!
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    @Test
    fun verificationShowsExpiryRowsAndTheSelectedCardInTheBanner() {
        val activity = open()
        activity.shows("Canal Uno")
        assertTrue(screen(activity).containsAll(listOf("Tu cuenta vence 01/01/2026", "2", "Buscador", "Canales", "Cerrar sesión", "DEPORTES")))
        // Row 2 is the first content row, after Perfil at 0 and Menú at 1, and its item 0 is Canal
        // Uno; selecting it must put that name in the banner title.
        activity.listFragment.setSelectedPosition(2, false, ListRowPresenter.SelectItemViewHolderTask(0))
        waitUntil { activity.txtTitle.text.toString() == "Canal Uno" }
        // Switches the answer to status 10, then moves the main looper clock 30 minutes so that a
        // later verification shows the block dialog.
        Backend.callable("setVerificat", """{"message":10}""")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        waitUntil { dialogTexts().contains("Acceso Bloqueado") }
    }

    @Test
    fun menuRowLoadsEachListAndAsksBeforeRestartOrLogOut() {
        val activity = open()
        activity.shows("Canal Uno")
        // Each menu title must load its own list, shown by that list's card appearing; the last
        // pair returns to Canales.
        for ((menu, card) in listOf("Peliculas" to "Pelicula Dos", "Series" to "Serie Tres", "Adultos" to "Adulto Cuatro", "Canales" to "Canal Uno")) {
            click(activity.window.decorView, menu)
            activity.shows(card)
        }
        // Confirming Actualizar must start LeanbackActivity again; confirming Cerrar sesión must
        // sign out, reset the saved profile to 0 and open LoginActivity.
        click(activity.window.decorView, "Actualizar")
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(LeanbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        click(activity.window.decorView, "Cerrar sesión")
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
        assertEquals(0, Preferences(app).getInt(app.getString(R.string._7), 0))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachStatusShowsItsDialog() {
        // Pairs each status code with the dialog text it must show; 99 is a code outside the list
        // and must give the generic error, and none of these dialogs may be cancelable.
        for ((status, text) in listOf(1 to "Error al verificar la cuenta\n\ntv@mail.com", 3 to "Su cuenta ha expirado\n\ntv@mail.com",
            4 to "Su cuenta está desactivada\n\ntv@mail.com", 5 to "Su demo ha expirado\n\ntv@mail.com",
            6 to "La fecha de tu televisor esta mal, por favor actualizala", 10 to "Acceso Bloqueado", 99 to "Error al verificar la cuenta")) {
            open(status)
            waitUntil { dialogTexts().contains(text) }
            assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
        }
        // Counting the dialogs already shown lets the wait tell the new status 2 dialog apart, and
        // that one must be cancelable.
        val shown = ShadowDialog.getShownDialogs().size
        open(2)
        waitUntil { ShadowDialog.getShownDialogs().size > shown }
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
        // With no answer set, the server replies 500, and that must also end in the generic error.
        Backend.answers.remove("/setVerificat")
        Robolectric.buildActivity(LeanbackActivity::class.java).setup()
        waitUntil { dialogTexts().contains("Error al verificar la cuenta") }
        // Status 7 with a demo account only refuses; without demo, the positive button must
        // register tele-1 under profile 2.
        open(7, demo = true)
        waitUntil { dialogTexts().contains("Las cuentas demo no puede ser usadas en este dispositivo") }
        open(7)
        waitUntil { dialogTexts().contains("Otra dispositivo inicio sesión en tu perfil") }
        press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Dispositivo registrado" }
        assertEquals("tele-1", FirebaseFirestore.getInstance().collection("users").document(uid).get().result.get("dispositivo.p2"))
    }

    @Test
    fun profileRowSearchesAndRegistersThisDeviceAndCardsPlay() {
        val activity = open()
        activity.shows("Canal Uno")
        click(activity.window.decorView, "Buscador")
        val search = shadowOf(activity).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        // Only Canal Uno was loaded, so the search list must hold just that item.
        assertEquals(listOf("Canal Uno"), search.getParcelableArrayListExtra<ListaItem>("listaSearch")!!.map { it.name })
        // "2" is the profile card's text, from saved profile 2; clicking it runs refreshPerfil.
        click(activity.window.decorView, "2")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Dispositivo registrado" }
        assertEquals("tele-1", FirebaseFirestore.getInstance().collection("users").document(uid).get().result.get("dispositivo.p2"))
        click(activity.window.decorView, "Canal Uno")
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        // The player intent must carry the item's stream address in its url extra.
        assertEquals("http://localhost/Canal Uno.m3u8", play.getStringExtra("url"))
    }

    @Test
    fun anOutdatedAppOrAVpnIsStopped() {
        // A versionName different from the build's 1.0 must bring the outdated-app warning.
        FirebaseFirestore.getInstance().collection("admin").document("cliente").set(cliente() + ("versionName" to "0.9"))
        open()
        waitUntil { dialogTexts().contains("¡Advertencia! La aplicación esta desactualizada.") }
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Gives the active network the VPN transport so isVpnActive returns true and the next open
        // shows the VPN toast.
        val vpn = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_VPN) }
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, vpn)
        open()
        assertEquals("Desactiva tu VPN", ShadowToast.getTextOfLatestToast())
    }
}

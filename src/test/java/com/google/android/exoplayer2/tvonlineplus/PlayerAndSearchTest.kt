/*
 * Checks the path from a tapped item to the MediaItem that PlayerActivity's ExoPlayer plays, and
 * SearchActivity's name filter. item() builds ListaItem values with uri and licence encrypted by
 * Preferences. stream() registers a Backend page with an empty body. player() builds the activity
 * from the intent a tap started, asserts the player is buffering and returns its current
 * MediaItem. Tests read the decrypted URI, MIME type, DRM UUID and licence URI from that
 * MediaItem.
 */
package com.google.android.exoplayer2.tvonlineplus

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.tvonlineplus.adapter.Adapter
import com.google.android.exoplayer2.tvonlineplus.util.Preferences
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerAndSearchTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = Preferences(app)

    private fun item(uid: Int, name: String, uri: String, scheme: String = "", licence: String = "") =
        ListaItem(uid, "", name, if (uri.isEmpty()) "" else prefs.encrypt(uri), if (licence.isEmpty()) "" else prefs.encrypt(licence), scheme, """{"User-Agent":"agente-$uid"}""")

    /** A stream or licence on the back end that never answers, so the player stays buffering. */
    private fun stream(name: String) = Backend.page("/$name", "")

    private fun player(intent: Intent): Pair<PlayerActivity, MediaItem> {
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        val player = activity.findViewById<StyledPlayerView>(R.id.player_view).player!!
        // Buffering shows that the activity prepared the player with the item, even though the
        // stream never delivers media.
        assertEquals(com.google.android.exoplayer2.Player.STATE_BUFFERING, player.playbackState)
        return activity to player.currentMediaItem!!
    }

    private fun RecyclerView.tapRow(index: Int) {
        // Waits until the row has a view holder, since a RecyclerView binds holders only once it
        // has laid out. It clicks relativeLayout when the row has one, otherwise the row itself.
        waitUntil { findViewHolderForAdapterPosition(index) != null }
        findViewHolderForAdapterPosition(index)!!.itemView.let { it.findViewById<View>(R.id.relativeLayout) ?: it }.performClick()
    }

    @Test
    fun tappingACardPlaysItsDecryptedStreamWithItsDrmAndHeaders() {
        account("play@mail.com", "clave")
        FirebaseAuth.getInstance().signInWithEmailAndPassword("play@mail.com", "clave")
        prefs.putInt(app.getString(R.string._7), 1) // a chosen profile: with none the chooser hides the list
        val stream = Backend.page("/stream.mpd", "")
        val lista = """[{"name":"cine","lista":[{"name":"Estreno","icono":"","uri":"${prefs.encrypt(stream)}","drm_scheme":"widevine",
            "drm_license_uri":"${prefs.encrypt(stream("wv"))}","headers":{"User-Agent":"agente-cine"}}]}]"""
        // Only listaUno holds a list, so the screen's first list shows the single card Estreno.
        // Its uri and its licence point at two Backend pages.
        Backend.callable("setVerificat", """{"message":0,"fecha":1767268800000,"demo":false,"listaUno":"${Backend.page("/cine", lista)}","listaDos":"","listaTres":"","listaCuatro":""}""")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { screen(main).contains("Estreno") }
        // Row 0 of the outer recycler is the category; its inner recycler_adapter holds the cards.
        val card = main.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.recycler_adapter)
        card.tapRow(0)
        val (activity, media) = player(shadowOf(main).nextStartedActivity)
        assertEquals(stream, media.playbackProperties!!.uri.toString())
        // The card's .mpd stream is expected to play as DASH, and its widevine scheme to select
        // C.WIDEVINE_UUID with the decrypted licence URI.
        assertEquals("application/dash+xml", media.playbackProperties!!.mimeType)
        assertEquals(C.WIDEVINE_UUID, media.playbackProperties!!.drmConfiguration!!.uuid)
        assertEquals(stream("wv"), media.playbackProperties!!.drmConfiguration!!.licenseUri.toString())
        assertEquals(listOf("Estreno"), texts(activity.findViewById(R.id.player_title)))
        // The card's User-Agent must arrive with the stream request the player makes to the back
        // end.
        waitUntil { Backend.headers["/stream.mpd"]?.get("User-Agent") == "agente-cine" }
    }

    @Test
    fun eachTapTakesOnlyItsOwnItemsDrmAndNeedsAUri() {
        val main = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Items 0 and 1 carry playready and clearkey. Item 2 has no scheme, and item 3 uses the
        // capitalised Widevine; both are expected to get no DRM. Item 4 has no uri and must start
        // nothing.
        val items = arrayListOf(item(0, "pr", stream("a.mpd"), "playready", stream("lic-pr")),
            item(1, "ck", stream("b.m3u8"), "clearkey", stream("lic-ck")), item(2, "claro", stream("c.mp4")),
            item(3, "raro", stream("d.mp4"), "Widevine", stream("lic-x")), item(4, "vacio", ""))
        val adapter = Adapter(main, items, 1)
        // Each openPlayer call is followed by reading the next started intent, so played[i] is
        // items[i]'s intent or null.
        val played = items.map { adapter.openPlayer(main, it); shadowOf(main).nextStartedActivity }
        val drm = played.take(4).map { player(it).second.playbackProperties!!.drmConfiguration?.uuid }
        assertEquals(listOf(C.PLAYREADY_UUID, C.CLEARKEY_UUID, null, null), drm)
        assertNull(played[4])
    }

    @Test
    fun thePlayersListPlaysTheTappedItem() {
        val items = arrayListOf(item(0, "uno", stream("uno.m3u8")), item(1, "dos", stream("dos.m3u8"), "clearkey", stream("lic-ck")))
        // The intent starts the player on item 0 with listaInicio as the player's own list.
        val intent = Intent(app, PlayerActivity::class.java).putExtra("url", stream("uno.m3u8")).putExtra("position", 0).putExtra("listaInicio", items)
        val (activity, _) = player(intent)
        activity.findViewById<RecyclerView>(R.id.player_list).tapRow(1)
        val media = player(shadowOf(activity).nextStartedActivity).second
        assertEquals(stream("dos.m3u8"), media.playbackProperties!!.uri.toString())
        assertEquals(C.CLEARKEY_UUID, media.playbackProperties!!.drmConfiguration!!.uuid)
        activity.findViewById<RecyclerView>(R.id.player_list).tapRow(0) // a clear item after one with DRM takes none of it
        assertNull(player(shadowOf(activity).nextStartedActivity).second.playbackProperties!!.drmConfiguration)
    }

    @Test
    fun searchFiltersByNameAnyCaseAndPlaysAResult() {
        val items = arrayListOf(item(0, "Canal Deportes", stream("d.m3u8")), item(1, "Cine Clasico", stream("c.m3u8")))
        val intent = Intent(app, SearchActivity::class.java).putExtra("listaSearch", items).putExtra("moderSearch", "1").putExtra("mode", "1")
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.search_list)
        // A mixed-case query must leave only Cine Clasico. Clearing the query restores both items,
        // counted without waiting.
        search.findViewById<EditText>(R.id.search_input).setText("cLaSiCo")
        waitUntil { list.adapter!!.itemCount == 1 }
        list.tapRow(0)
        assertEquals(stream("c.m3u8"), player(shadowOf(search).nextStartedActivity).second.playbackProperties!!.uri.toString())
        search.findViewById<EditText>(R.id.search_input).setText("")
        assertEquals(2, list.adapter!!.itemCount)
    }
}

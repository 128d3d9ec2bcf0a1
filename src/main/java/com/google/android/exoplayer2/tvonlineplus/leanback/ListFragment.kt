/*
 * Builds the rows of the TV screen in a leanback RowsSupportFragment and turns card clicks into
 * playback. The activity appends rows to rowsAdapter with bindPerfil, bindMenu and bindDataDos,
 * and clears them all with borrado. bindDataDos also fills two parallel lists, programas for the
 * Gson models and listaItems for their ListaItem copies; refreshBuscar sends listaItems to
 * SearchActivity, and play uses both lists to open the player. Menu clicks call
 * LeanbackActivity.refreshList, selecting a content card calls the listener given to
 * setOnContentSelectedListener, and refreshPerfil writes this device's id to Firestore before
 * drawing the profile row again.
 */
package com.google.android.exoplayer2.tvonlineplus.leanback

import android.content.Intent
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter

import com.bumptech.glide.Glide

import com.google.android.exoplayer2.tvonlineplus.ListaItem
import com.google.android.exoplayer2.tvonlineplus.R
import com.google.android.exoplayer2.tvonlineplus.SearchActivity
import com.google.android.exoplayer2.tvonlineplus.adapter.Adapter
import com.google.android.exoplayer2.tvonlineplus.leanback.model.DataModel
import com.google.android.exoplayer2.tvonlineplus.leanback.model.DataModelEx
import com.google.android.exoplayer2.tvonlineplus.leanback.presenter.PerfilPresenter
import com.google.android.exoplayer2.tvonlineplus.util.Preferences
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Rows of the TV screen: the profile row (PerfilPresenter), the menu row and one row of cards per
 * category of the loaded list. num is the card style: 1 for Canales, 2 for the other lists.
 */
class ListFragment(private val leanbackActivity: LeanbackActivity) : RowsSupportFragment() {
    /**
     * One adapter holds every row, and each add appends after the rows already there, so the order
     * of the bind calls decides the order on screen.
     */
    private val rowsAdapter = ArrayObjectAdapter(ListRowPresenter())
    /**
     * Kept so bindPerfil can replace its own row in place instead of adding a second profile row.
     */
    private var perfilRow: ListRow? = null
    private var onContentSelected: ((DataModelEx.Country.ProgramDetail) -> Unit)? = null
    /**
     * programas and listaItems run in parallel: index i of each is the same item, and that item's
     * uid is i.
     */
    private var programas = ArrayList<DataModelEx.Country.ProgramDetail>()
    private var listaItems = ArrayList<ListaItem>()
    private var num = 1

    init {
        adapter = rowsAdapter
        // Only content card selections are passed on; profile and menu items are ignored here.
        setOnItemViewSelectedListener(OnItemViewSelectedListener { _, item, _, _ ->
            if (item is DataModelEx.Country.ProgramDetail) {
                onContentSelected?.invoke(item)
            }
        })
    }

    fun setOnContentSelectedListener(listener: (DataModelEx.Country.ProgramDetail) -> Unit) {
        onContentSelected = listener
    }

    fun bindPerfil() {
        val perfilAdapter = ArrayObjectAdapter(PerfilPresenter(this))
        perfilAdapter.add(DataModel.Result.Detail("Perfil"))
        perfilAdapter.add(DataModel.Result.Detail("Buscador"))
        val row = ListRow(HeaderItem("Perfil"), perfilAdapter)
        // On the first call perfilRow is null, indexOf gives -1 and the row is appended; after
        // refreshPerfil the old row is found and replaced at its index.
        val index = rowsAdapter.indexOf(perfilRow)
        if (index >= 0) {
            rowsAdapter.replace(index, row)
        } else {
            rowsAdapter.add(row)
        }
        perfilRow = row
    }

    fun bindMenu() {
        val menuAdapter = ArrayObjectAdapter(MenuPresenter())
        menuAdapter.addAll(0, listOf("Canales", "Peliculas", "Series", "Adultos", "Actualizar", "Cerrar sesión"))
        rowsAdapter.add(ListRow(HeaderItem("Menú"), menuAdapter))
    }

    fun bindDataDos(dataList: List<DataModelEx.Country>, num: Int) {
        // Both lists start fresh, so uids restart at 0, but rowsAdapter is not cleared here, so a
        // second call without borrado adds its rows after the old ones.
        this.num = num
        programas = ArrayList()
        listaItems = ArrayList()
        for (country in dataList) {
            val cardAdapter = ArrayObjectAdapter(CardPresenter(num))
            // Null fields become empty strings, and headers becomes JSON object text through
            // toString, the form PlayerActivity.headers parses.
            for (programa in country.lista) {
                // uid is the item's place in the whole list, as the phone numbers its items.
                listaItems.add(ListaItem(programas.size, programa.icono.orEmpty(), programa.name.orEmpty(),
                    programa.uri.orEmpty(), programa.drm_license_uri.orEmpty(), programa.drm_scheme.orEmpty(),
                    programa.headers?.toString() ?: ""))
                // Added after the ListaItem, so programas.size above was this item's index: with
                // two items in the first category and three in the second, the uids are 0 and 1,
                // then 2, 3 and 4.
                programas.add(programa)
                cardAdapter.add(programa)
            }
            rowsAdapter.add(ListRow(HeaderItem(country.name), cardAdapter))
        }
    }

    fun borrado() {
        rowsAdapter.clear()
    }

    /**
     * Registers this device under the saved profile (1 when none is saved) in users/{uid}, as the
     * phone's profile tap does, then shows the profile row again.
     */
    fun refreshPerfil() {
        val context = requireContext()
        // Does nothing when no user is signed in.
        FirebaseAuth.getInstance().currentUser?.let { user ->
            val securePrefs = Preferences(context)
            val clave = context.getString(R.string._7)
            // A stored 0 means no saved profile and falls back to 1; with a saved 2, the field
            // written is dispositivo.p2.
            val perfil = securePrefs.getInt(clave, 0).let { if (it == 0) 1 else it }
            val androidID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // The key is dispositivo.p followed by the profile number, paired with this device's
            // ANDROID_ID.
            FirebaseFirestore.getInstance().collection(context.getString(R.string.db_users)).document(user.G())
                .b(mapOf("dispositivo.p$perfil" to androidID))
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Toast.makeText(context, "Dispositivo registrado", Toast.LENGTH_SHORT).show()
                        // The profile is saved only after the write succeeds, which turns a stored
                        // 0 into 1; bindPerfil then replaces the profile row in place.
                        securePrefs.putInt(clave, perfil)
                        bindPerfil()
                    } else {
                        Toast.makeText(context, "Error al registrar el dispositivo", Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }

    fun refreshBuscar() {
        val intent = Intent(requireContext(), SearchActivity::class.java)
        intent.putParcelableArrayListExtra("listaSearch", listaItems)
        // num goes as text because SearchActivity reads it with Integer.parseInt; mode "2" marks
        // the TV, which gets six cards per row unless the style is 3.
        intent.putExtra("moderSearch", num.toString())
        intent.putExtra("mode", "2")
        startActivity(intent)
    }

    private fun play(programa: DataModelEx.Country.ProgramDetail) {
        // ProgramDetail does not override equals, so indexOf matches this exact instance, and its
        // index is also its uid and its place in listaItems.
        val uid = programas.indexOf(programa)
        // A new Adapter, loaded with the whole list, opens the player for the chosen item.
        val adapter = Adapter(requireContext(), listaItems, num)
        adapter.cargarListaDos(listaItems)
        adapter.openPlayer(requireContext(), listaItems[uid])
    }

    /** Menu row: each title goes to LeanbackActivity.refreshList. */
    private inner class MenuPresenter : Presenter() {
        override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
            val textView = TextView(parent.context)
            // 16 dp in pixels: at density 2.0 this gives 32 px on each side.
            val padding = (16 * parent.resources.displayMetrics.density).toInt()
            textView.setPadding(padding, padding, padding, padding)
            textView.gravity = Gravity.CENTER
            textView.textSize = 18f
            textView.setTextColor(ContextCompat.getColor(parent.context, R.color.grey_20))
            textView.isFocusable = true
            textView.isFocusableInTouchMode = true
            textView.setBackgroundResource(R.drawable.leanback_button_noclick)
            // The focused title gets the button background and goes back to the plain one when
            // focus moves away.
            textView.setOnFocusChangeListener { view, hasFocus ->
                view.setBackgroundResource(if (hasFocus) R.drawable.button else R.drawable.leanback_button_noclick)
            }
            return Presenter.ViewHolder(textView)
        }

        override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
            val title = item as String
            (viewHolder.view as TextView).text = title
            // Set on every bind, replacing the old listener, so a recycled view opens the title it
            // now shows.
            viewHolder.view.setOnClickListener { leanbackActivity.refreshList(title) }
        }

        override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        }
    }

    /** Content cards: style 1 a wide channel logo, 2 a poster. A click plays the item. */
    private inner class CardPresenter(private val num: Int) : Presenter() {
        override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
            val card = ImageCardView(parent.context)
            val density = parent.resources.displayMetrics.density
            // Style 1 uses 176 by 100 dp with FIT_CENTER so a wide logo shows whole, e.g. 264 by
            // 150 px at density 1.5; any other style uses a 120 by 176 dp poster with the card's
            // default scaling.
            if (num == 1) {
                card.setMainImageDimensions((176 * density).toInt(), (100 * density).toInt())
                card.setMainImageScaleType(ImageView.ScaleType.FIT_CENTER)
            } else {
                card.setMainImageDimensions((120 * density).toInt(), (176 * density).toInt())
            }
            return Presenter.ViewHolder(card)
        }

        override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
            val programa = item as DataModelEx.Country.ProgramDetail
            val card = viewHolder.view as ImageCardView
            card.titleText = programa.name
            // ImageCardView hides an image view that starts empty; Glide fills it directly.
            card.mainImageView.visibility = View.VISIBLE
            Glide.with(card.context).load(programa.icono).into(card.mainImageView)
            // Like the menu listener, replaced on each bind, so a recycled card plays the item it
            // now shows.
            card.setOnClickListener { play(programa) }
        }

        override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        }
    }
}

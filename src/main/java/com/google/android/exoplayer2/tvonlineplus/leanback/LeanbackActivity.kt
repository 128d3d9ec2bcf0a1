/*
 * Hosts the main TV browsing screen. It adds a ListFragment, asks the callable function
 * "setVerificat" to verify the account for this device and, on a success code, keeps four list
 * URLs from the reply and loads the first. Each fetch clears the fragment, shows the loading
 * overlay, downloads JSON with OkHttp, parses it with Gson and binds it on the main thread after
 * one second. The fragment calls refreshList with a menu title and updateBanner with the selected
 * item. Firestore values are checked against the installed package, and verification repeats every
 * 30 minutes while the activity stays started.
 */
package com.google.android.exoplayer2.tvonlineplus.leanback

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide

import com.google.android.exoplayer2.tvonlineplus.LoginActivity
import com.google.android.exoplayer2.tvonlineplus.R
import com.google.android.exoplayer2.tvonlineplus.leanback.model.DataModelEx
import com.google.android.exoplayer2.tvonlineplus.showDialogToast
import com.google.android.exoplayer2.tvonlineplus.util.Preferences
import com.google.android.exoplayer2.tvonlineplus.util.Utils
import com.google.android.exoplayer2.tvonlineplus.util.isVpnActive
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat

import kotlin.reflect.KClass

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

class LeanbackActivity : FragmentActivity() {
    private lateinit var db: FirebaseFirestore
    lateinit var listFragment: ListFragment
    lateinit var txtTitle: TextView
    lateinit var txtSubTitle: TextView
    lateinit var txtDescription: TextView
    lateinit var imgBanner: ImageView
    lateinit var isLoading: ConstraintLayout
    lateinit var isProgress: ProgressBar
    /**
     * Shows the account expiry date, written only by a successful verificando reply.
     */
    private lateinit var textViewFecha:TextView

    private lateinit var securePrefs: Preferences


    /**
     * Created during field initialisation on the main thread, so runnables posted here run on the
     * main looper. onStop clears it.
     */
    private val handler = Handler()
    /**
     * Gates the repeating 30-minute verification. onStart sets it true and onStop sets it false,
     * and the runnable reposts itself only while it is true.
     */
    private var isRunning: Boolean = true
    /**
     * Always true, so every verification reply with code 0 reloads the channels list.
     */
    private val lista = true


    /**
     * The four list URLs are assigned only from a code-0 verificando reply, and the fetch methods
     * read them. A fetch that runs before that reply throws UninitializedPropertyAccessException,
     * because these are lateinit.
     */
    private lateinit var moderUno: String
    private lateinit var moderDos: String
    private lateinit var moderTres: String
    private lateinit var moderCuatro: String

    private lateinit var auth: FirebaseAuth
    private lateinit var dialog: showDialogToast

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.leanback_main)

        dialog = showDialogToast(this)

        // finish() only schedules the close and does not return, so the rest of onCreate still
        // runs when a VPN is detected.
        if (this.isVpnActive()){
            Toast.makeText(this, "Desactiva tu VPN", Toast.LENGTH_LONG).show()
            finish()
        }
        Utils.checkAndDate(this)

        textViewFecha = findViewById<TextView>(R.id.textViewFecha)
        imgBanner = findViewById<ImageView>(R.id.img_banner)
        txtTitle = findViewById<TextView>(R.id.title)
        txtSubTitle = findViewById<TextView>(R.id.subtitle)
        txtDescription = findViewById<TextView>(R.id.description)
        isLoading = findViewById<ConstraintLayout>(R.id.is_loading)
        isProgress = findViewById<ProgressBar>(R.id.progress_bar_custom)

        db = FirebaseFirestore.getInstance()
        securePrefs = Preferences(this)


        auth = FirebaseAuth.getInstance()

        // The fragment is added with an asynchronous commit, so its views may not exist yet when
        // the calls below run.
        listFragment = ListFragment(this)


        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.list_fragment, listFragment)
        fragmentTransaction.commit()



      // Starts the asynchronous Firestore package check. Its result arrives later and can raise
      // one or more blocking dialogs over this screen.
      app()

        // Establecer un listener en la clase ListFragment
        listFragment.setOnContentSelectedListener { dataItem ->
            updateBanner(dataItem)
        }

        if (this.isVpnActive()){
            Toast.makeText(this, "Desactiva tu VPN", Toast.LENGTH_LONG).show()
            finish()
        }



        // The first verification runs at once. The runnable below repeats it every 1000 * 60 * 30
        // = 1,800,000 ms.
        verificando()

        // Only onCreate schedules this runnable. onStart sets isRunning back to true but does not
        // repost it, so after a stop the periodic check stays off until the activity is created
        // again.
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (isRunning) {
                    verificando()
                    handler.postDelayed(this, (1000 * 60 * 30).toLong())
                }
            }
        }, (1000 * 60 * 30).toLong())
    }
    /**
     * Matches the menu title exactly and does nothing for any other text. The four content titles
     * clear and reload the list, and the last two titles ask for confirmation first.
     */
    fun refreshList(title: String) {

        if (title =="Canales"){
            fetchDataFromServerCanales()
        }
        if (title =="Peliculas"){
            fetchDataFromServerPeliculas()
        }
        if (title =="Series"){
            fetchDataFromServerSeries()
        }
        if (title =="Adultos"){
            fetchDataFromServerAdultos()
        }
        if (title =="Actualizar"){
         AlertDialog.Builder(this)
                .setTitle("Actualizar")
                .setMessage("¿Estás seguro de que deseas actualizar la aplicación?")
                .setPositiveButton("Sí") { _, _ ->
                    val intent = Intent(this, LeanbackActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK drops the current back stack, so the new
                    // instance runs onCreate and the whole verification again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
                .setNegativeButton("No", null)
                .create()
                .show()
        }
        if (title =="Cerrar sesión"){
            AlertDialog.Builder(this)
                .setTitle("Cerrar sesión")
                .setMessage("¿Estás seguro de que deseas cerrar sesión?")
                .setPositiveButton("Sí") { _, _ ->
                    securePrefs.clear()
                    auth.d()
                    // Sign-out clears the preference store first, then opens LoginActivity as the
                    // only activity in a fresh task.
                    val intent = Intent(this, LoginActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
                .setNegativeButton("No", null)
                .create()
                .show()
        }
    }

    /**
     * Called when the fragment reports a selected item. It shows the item's name, blanks the
     * description and loads icono into the banner with Glide centre-cropping. The subtitle is left
     * unchanged.
     */
    fun updateBanner(dataList: DataModelEx.Country.ProgramDetail) {
        txtTitle.text = dataList.name
        txtDescription.text =""
         val template = dataList.icono

        Glide.with(this).load(template).centerCrop().into(imgBanner)

    }

    /**
     * Reads one admin document and compares it with the installed package. Each mismatch opens its
     * own non-cancelable bloquearApp dialog, so several mismatches stack several dialogs. A failed
     * read or a missing document does nothing.
     */
    private fun app() {
        Utils.checkAndDate(this)
        db.collection(getString(R.string.db_admin)).document(getString(R.string.doc_cliente)).get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val document = task.result
                    if (document != null && document.exists()) {

                        // A missing number becomes 0 and a missing string becomes "". Either value
                        // then fails the comparisons below unless the installed value happens to
                        // match.
                        val num: Int = document.getLong(getString(R.string._12))?.toInt() ?: 0
                        val str6: String = document.getString(getString(R.string._13)) ?: ""
                        val clazz1: KClass<PackageInfo> = PackageInfo::class
                        // The same string resource names both the Firestore field and a public
                        // PackageInfo field looked up by reflection. getField throws
                        // NoSuchFieldException if no public field has that name.
                        val f = clazz1.java.getField(getString(R.string._12))
                        val clazz3: KClass<PackageInfo> = PackageInfo::class
                        val f1 = clazz3.java.getField(getString(R.string._13))
                        val pm = this.packageManager
                        // Flags 0 is enough here because only the plain version fields are read.
                        val info = pm.getPackageInfo(this.packageName, 0)
                        // Reads the int field from the installed PackageInfo. The server value
                        // must equal it exactly, or the app is blocked.
                        val versionCode: Int = f.getInt(info)
                        // Reads the second field as an object and uses its text, so null stays
                        // null and never equals the server string.
                        val versionName: String? = f1[info]?.toString()
                        if (versionCode != num){
                          this.bloquearApp("¡Advertencia! La aplicación esta desactualizada.")
                        }
                        if (versionName != str6) {
                            this.bloquearApp("¡Advertencia! La aplicación esta desactualizada.")
                        }

                        val descargar: String = document.getString(getString(R.string._14)) ?: ""
                        val nombre: String? = document.getString(getString(R.string._15))

                        // A null name from the document is compared as "", against the
                        // application_name resource.
                        if (nombre?:"" != getString(R.string.application_name)){
                            this.bloquearApp("¡Advertencia! La aplicación esta desactualizada.")
                        }
                        // The stored value must equal this app's own package name.
                        if (descargar != this.packageName ){
                            this.bloquearApp("¡Advertencia! La aplicación esta desactualizada.")
                        }

                        val url: String = document.getString(getString(R.string._16)) ?: ""

                        val getApkSize = this.getApkSize().toString().substring(0, 4)
                        if (getApkSize != url) {
                            // The APK size comparison has no effect.
                        }

                        }
                }
            }

    }

    /**
     * Loads the list whose URL came back as listaCuatro and binds it with mode 2, like films and
     * series. Channels use mode 1.
     */
    private fun fetchDataFromServerAdultos() {
        listFragment.borrado()
        // ProgressBar.VISIBLE is the View constant, applied here to the ConstraintLayout overlay
        // rather than to a progress bar.
        isLoading.visibility = ProgressBar.VISIBLE

        val client = OkHttpClient()

        val request = Request.Builder()
            .url(moderCuatro)
            .build()

        val call = client.newCall(request)

        // enqueue runs the request on an OkHttp background thread, so both callbacks run off the
        // main thread and must hop back to it before touching views.
        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // Reads the whole body into memory. A null body gives a null string, and Gson
                    // then returns null for dataList.
                    val responseData = response.body?.string()

                    val gson = Gson()
                    // The anonymous TypeToken subclass keeps the generic List<DataModelEx.Country>
                    // type so Gson can build the element objects.
                    val typeToken = object : TypeToken<List<DataModelEx.Country>>() {}.type
                    val dataList = gson.fromJson<List<DataModelEx.Country>>(responseData, typeToken)


                    // The Handler is created inside runOnUiThread, so it binds to the main looper,
                    // and its one-second delay runs there too.
                    runOnUiThread {
                        // This block of code will be executed on the main UI thread

                        // Add a delay of 1 second (1000 milliseconds) before binding the data and hiding the progress bar
                        Handler().postDelayed({

                            // Binds the profile, then the menu, then the parsed rows, always in
                            // this order on every fetch.
                            listFragment.bindPerfil()
                            listFragment.bindMenu()
                            listFragment.bindDataDos(dataList, 2)


                            // Hide the progress bar
                            isLoading.visibility = ProgressBar.GONE
                        }, 1000)
                    }
                } else {
                    // A non-success status only closes the response. No data is bound and the
                    // overlay visibility is not changed on this path.
                    response.close()
                }
            }

            // A network failure is only printed, and the overlay visibility is not changed here
            // either.
            override fun onFailure(call: Call, e: IOException) {
                // Handle error
                e.printStackTrace()

            }
        })
    }


    /**
     * Loads the list from listaUno and binds it with mode 1. verificando also calls it after every
     * code-0 reply.
     */
    private fun fetchDataFromServerCanales() {
        listFragment.borrado()
        isLoading.visibility = ProgressBar.VISIBLE

        val client = OkHttpClient()

        val request = Request.Builder()
            .url(moderUno)
            .build()

        val call = client.newCall(request)

        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    val responseData = response.body?.string()

                    val gson = Gson()
                    val typeToken = object : TypeToken<List<DataModelEx.Country>>() {}.type
                    val dataList = gson.fromJson<List<DataModelEx.Country>>(responseData, typeToken)


                    runOnUiThread {
                        // This block of code will be executed on the main UI thread

                        // Add a delay of 1 second (1000 milliseconds) before binding the data and hiding the progress bar
                        Handler().postDelayed({

                            listFragment.bindPerfil()
                            listFragment.bindMenu()
                            listFragment.bindDataDos(dataList, 1)


                            // Hide the progress bar
                            isLoading.visibility = ProgressBar.GONE
                        }, 1000)
                    }
                } else {
                    response.close()
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                // Handle error
                e.printStackTrace()

            }
        })
    }

    /**
     * Loads the list from listaDos and binds it with mode 2.
     */
    private fun fetchDataFromServerPeliculas() {
        listFragment.borrado()
        isLoading.visibility = ProgressBar.VISIBLE

        val client = OkHttpClient()

        val request = Request.Builder()
            .url(moderDos)
            .build()

        val call = client.newCall(request)

        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    val responseData = response.body?.string()

                    val gson = Gson()
                    val typeToken = object : TypeToken<List<DataModelEx.Country>>() {}.type
                    val dataList = gson.fromJson<List<DataModelEx.Country>>(responseData, typeToken)


                    runOnUiThread {
                        // This block of code will be executed on the main UI thread

                        // Add a delay of 1 second (1000 milliseconds) before binding the data and hiding the progress bar
                        Handler().postDelayed({

                            listFragment.bindPerfil()
                            listFragment.bindMenu()
                            listFragment.bindDataDos(dataList, 2)


                            // Hide the progress bar
                            isLoading.visibility = ProgressBar.GONE
                        }, 1000)
                    }
                } else {
                    response.close()
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                // Handle error
                e.printStackTrace()

            }
        })
    }

    /**
     * Loads the list from listaTres and binds it with mode 2.
     */
    private fun fetchDataFromServerSeries() {
        listFragment.borrado()
        // Show the progress bar
        isLoading.visibility = ProgressBar.VISIBLE

        val client = OkHttpClient()

        val request = Request.Builder()

            .url(moderTres)
            .build()

        val call = client.newCall(request)

        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    val responseData = response.body?.string()

                    val gson = Gson()
                    val typeToken = object : TypeToken<List<DataModelEx.Country>>() {}.type
                    val dataList = gson.fromJson<List<DataModelEx.Country>>(responseData, typeToken)


                    runOnUiThread {
                        // This block of code will be executed on the main UI thread

                        // Add a delay of 1 second (1000 milliseconds) before binding the data and hiding the progress bar
                        Handler().postDelayed({

                            listFragment.bindPerfil()
                            listFragment.bindMenu()
                            listFragment.bindDataDos(dataList, 2)


                            // Hide the progress bar
                            isLoading.visibility = ProgressBar.GONE
                        }, 1000)
                    }
                } else {
                    response.close()
                }
            }


            override fun onFailure(call: Call, e: IOException) {
                // Handle error
                e.printStackTrace()

            }
        })
    }

    /**
     * Returns the byte length of the installed base APK at applicationInfo.sourceDir, as a Long
     * typed as Any.
     */
    private fun getApkSize(): Any {
        val file = File(applicationInfo.sourceDir)
        return file.length()
    }

    /**
     * Sends the current time, ANDROID_ID, the int stored under R.string._7 (default 0) and a
     * stored boolean to the callable function. The Int in the reply's message field picks the
     * branch: 0 success, 1–5 account errors, 6 bad clock, 7 profile or demo, 10 blocked. Any other
     * code, or a failed call, shows handleFunctionCallError.
     */
    private fun verificando() {
        if (this.isVpnActive()){
            Toast.makeText(this, "Desactiva tu VPN", Toast.LENGTH_LONG).show()
            finish()
        }
        Utils.checkAndDate(this)
        val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val lastId = securePrefs.getInt(getString(R.string._7), 0)

        FirebaseFunctions.getInstance()
            .getHttpsCallable("setVerificat")
            .call(  JSONObject()
                .put(getString(R.string.var_expires), System.currentTimeMillis())
                .put(getString(R.string._30), android_id)
                .put(getString(R.string._47), lastId)
                .put(getString(R.string._31), securePrefs.getBoolean(this))
        )
        .addOnCompleteListener {task ->
            if (task.isSuccessful) {
                // Unchecked casts: a reply that is not a map, or a message that is not an Int,
                // throws ClassCastException here.
                val data = task.result?.data as Map<*, *>
                val key = data[getString(R.string.json_message)] as Int
                if (key == 0) {

                    // A true demo flag shows the demo dialog, but this branch still goes on to
                    // store the URLs and load channels behind it.
                    if (data[getString(R.string._48)] as Boolean){
                        demoPerfil()
                    }

                    moderUno = data["listaUno"] as String

                    moderDos = data["listaDos"] as String

                    moderTres = data["listaTres"] as String

                    moderCuatro = data["listaCuatro"] as String

                        // Formats the epoch-millisecond "fecha" value with the device's default
                        // locale and time zone.
                        val sdf = SimpleDateFormat("dd/MM/yyyy")
                        val date = sdf.format(data["fecha"] as Long)
                        textViewFecha.text = "Tu cuenta vence $date"
                        // Because lista is always true, each 30-minute check that returns code 0
                        // also clears and reloads the channels list.
                        if (lista ){
                            fetchDataFromServerCanales()

                    }


                } else if (key in 1..5) {
                    // The 1..5 range includes 2, which handleAccountOrDemoError maps to an empty
                    // message in a dismissable dialog.
                    this.handleAccountOrDemoError(key)
                } else if (key == 6) {
                    // Code 6 can only be closed through its button, and that button finishes the
                    // activity.
                    AlertDialog.Builder(this)
                        .setTitle("Error")
                        .setMessage("La fecha de tu televisor esta mal, por favor actualizala")
                        .setPositiveButton("Aceptar") { _, _ ->
                            this.finish()
                        }
                        .setCancelable(false).create()
                        .show()
                } else if (key == 7) {
                    // Code 7 shows the demo dialog when the demo flag is set, otherwise the
                    // other-device dialog. The URLs are not set on this path.
                    if (data[getString(R.string._48)] as Boolean){
                        demoPerfil()
                    }else{
                        nouPerfil(data)
                    }
                }else if (key == 10) {

                    // Code 10 offers only a restart, which runs verification again from onCreate.
                    AlertDialog.Builder(this)
                        .setTitle("Acceso Bloqueado")
                        .setMessage("Lo siento, no tienes permiso para acceder a esta aplicación en este momento.")
                        .setCancelable(false)
                        .setPositiveButton("Actualizar") { _, _ ->
                            val intent = Intent(this, LeanbackActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        }
                        .create().show()

                }else {
                    handleFunctionCallError()
                }
            } else {
                handleFunctionCallError()
            }
        }
    }

    /**
     * Builds the message text for codes 1, 3, 4 and 5, each followed by auth.currentUser?.g(). Any
     * other value gets an empty message.
     */
    private fun handleAccountOrDemoError(slot: Int) {
        val str = when (slot) {

            1 -> {
                "Error al verificar la cuenta\n\n" + auth.currentUser?.g()
            }

            3 -> {
                "Su cuenta ha expirado\n\n" + auth.currentUser?.g()
            }

            4 -> {
                "Su cuenta está desactivada\n\n" + auth.currentUser?.g()
            }

            5 -> {
                "Su demo ha expirado\n\n" + auth.currentUser?.g()
            }

            else -> {
                ""
            }
        }
        val builder = AlertDialog.Builder(this)
            .setMessage(str)

        // Only slot 2 leaves the dialog cancelable and closes it without finishing. Every other
        // slot becomes non-cancelable and finishes the activity on "Aceptar".
        if (slot != 2) {
            builder.setPositiveButton("Aceptar") { _, _ ->
                this.finish()
            }
                .setCancelable(false)
        }else{
            builder.setPositiveButton("Aceptar") { _, _ ->
            }

        }

        builder.create().show()
    }

    /**
     * A non-cancelable choice between restarting this activity and signing out to LoginActivity.
     */
    private fun demoPerfil() {
        AlertDialog.Builder(this)
            .setTitle("Demostación")
            .setMessage("Las cuentas demo no puede ser usadas en este dispositivo")
            .setPositiveButton("Actualizar") { _, _ ->
                val intent = Intent(this, LeanbackActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
            .setNegativeButton("Cerrar sesión") { _, _ ->
                securePrefs.clear()
                auth.d()
                val intent = Intent(this, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
            .setCancelable(false)
            .create()
            .show()
    }
    /**
     * Non-cancelable. "Ok" calls finishAffinity, which closes this activity and every activity
     * below it in the task that shares its affinity.
     */
    private fun bloquearApp(mensaje: String){
        AlertDialog.Builder(this)
            .setTitle("¡Advertencia!")
            .setPositiveButton("Ok") { _, _ ->
                finishAffinity()
            }
            .setMessage(mensaje)
            .setCancelable(false)
            .create()
            .show()
    }
    /**
     * Unlike the other error dialogs, this one can be cancelled. "Actualizar perfil" hands off to
     * listFragment.refreshPerfil(), and the other button signs out.
     */
    private fun nouPerfil(map :Map<*, *>) {
        AlertDialog.Builder(this)
            .setTitle("Dispositivo")
            .setCancelable(false)
            .setMessage("Otra dispositivo inicio sesión en tu perfil")
            .setPositiveButton("Actualizar perfil"){ _, _ ->
                listFragment.refreshPerfil()

            }
            .setNegativeButton("Cerrar sesión") { _, _ ->
                securePrefs.clear()
                auth.d()
                val intent = Intent(this, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
            .create()
            .show()
    }
    /**
     * Fallback for unknown codes and failed calls. The user must either restart the activity or
     * sign out.
     */
    private fun handleFunctionCallError() {
        val builder = AlertDialog.Builder(this)
            .setTitle("Error")
            .setMessage("Error al verificar la cuenta")
            .setPositiveButton("Actualizar") { _, _ ->
                val intent = Intent(this, LeanbackActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
            .setNegativeButton("Cerrar sesión") { _, _ ->
                securePrefs.clear()
                auth.d()
                val intent = Intent(this, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
            .setCancelable(false)
            .create()

        builder.show()
    }

    /**
     * Re-enables the periodic check flag on each start, but does not post the runnable again.
     */
    override fun onStart() {
        super.onStart()
        if (this.isVpnActive()){
            Toast.makeText(this, "Desactiva tu VPN", Toast.LENGTH_LONG).show()
            finish()
        }
        isRunning = true
        Utils.checkAndDate(this)
    }
    /**
     * removeCallbacksAndMessages(null) drops every pending post on this handler, including the
     * 30-minute check. The one-second bind delays use their own Handlers and are not removed.
     */
    override fun onStop() {
        super.onStop()
        Utils.checkAndDate(this)
        isRunning = false
        handler.removeCallbacksAndMessages(null)
        if (this.isVpnActive()){
            Toast.makeText(this, "Desactiva tu VPN", Toast.LENGTH_LONG).show()
            finish()
        }
    }
}

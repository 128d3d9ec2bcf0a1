/*
 * Runs the main screen of the app. On start it checks for a VPN, signs the user back in, and asks
 * the callable function "setVerificat" whether the account is valid. The request carries the
 * Android ID, the profile number saved in Preferences and a flag from Preferences. The returned
 * code decides three things: whether a single saved profile, the demo profile or the full profile
 * picker is shown; which four list URLs are stored; and which error dialog appears. The first URL
 * is then fetched with Volley, parsed into categories and a flat search list, and handed to a
 * RecyclerAdapter. Only after that are the five menu buttons unlocked. In parallel, app() compares
 * the installed package's version, package name and app name with a Firestore document and blocks
 * the app on any mismatch. Profile state lives in two places, perfilUnoVisible and the preference
 * key R.string._7, and several methods rewrite both.
 */
package com.google.android.exoplayer2.tvonlineplus

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG
import android.widget.Toast.LENGTH_SHORT

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.tvonlineplus.adapter.RecyclerAdapter
import com.google.android.exoplayer2.tvonlineplus.util.Preferences
import com.google.android.exoplayer2.tvonlineplus.util.Utils
import com.google.android.exoplayer2.tvonlineplus.util.isVpnActive
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

import java.io.File
import java.text.SimpleDateFormat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonArrayRequest as g_2
import com.android.volley.toolbox.Volley
import com.google.firebase.functions.FirebaseFunctions

import kotlinx.coroutines.Dispatchers

/**
 * Activity that owns every view, the Firebase handles and the loaded list data. All lateinit
 * fields are assigned in initializeVariables or in the verificando callback, so nothing may read
 * them before those run.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Dialog wrapper used by every account-error path; verificando calls cancelar on it before
     * handling any returned code.
     */
    private lateinit var dialog: showDialogToast
    private lateinit var textViewFecha: TextView
    private lateinit var db: FirebaseFirestore
    private lateinit var auth: FirebaseAuth
    /**
     * Holds the saved profile number under the key R.string._7 (0 when nothing is saved). Logout
     * clears it.
     */
    private lateinit var securePrefs: Preferences
    private lateinit var textPerfil: TextView
    private lateinit var textView4: TextView

    private lateinit var recyclerView: RecyclerView
    internal lateinit var progressBar: ProgressBar
    private lateinit var menuCerrar: ImageView
    private lateinit var nestedScrollView : NestedScrollView


    // Perfil layout
    private lateinit var perfilContainer: LinearLayout
    private lateinit var perfilUno: FrameLayout
    private lateinit var perfilDos: FrameLayout
    private lateinit var perfilTres: FrameLayout

    // Menu
    private lateinit var menuUno: ImageView
    private lateinit var menuDos: ImageView
    private lateinit var menuTres: ImageView
    private lateinit var menuCuatro: ImageView
    private lateinit var menuCinco: ImageView

    /**
     * True once the layout has collapsed to a single chosen profile. handleProfileClick reads it:
     * true means a tap expands all profiles again, false means a tap registers the device for that
     * profile.
     */
    private var perfilUnoVisible = false
    /**
     * Flat list of every item across all categories of the current list. parseResponse refills it,
     * and it is passed both to SearchActivity and to the adapter.
     */
    private var listaSearch = ArrayList<ListaItem>()
    /**
     * Mode number of the list last requested: 1 for the first list, 2 for the others. It is sent
     * to SearchActivity as a string.
     */
    private var moderSearch = 1

    private lateinit var menu: LinearLayout

    /**
     * Categories of the current list. listado clears it and parseResponse fills it, before
     * recicleview gives it to the adapter.
     */
    private val countryList = ArrayList<Country>()
    private var listRequest: Request<JSONArray>? = null

    /**
     * The four list URLs returned by verificando for codes 0 and 7. The menu buttons that read
     * them stay disabled until recicleview runs, and recicleview only runs after a list has
     * loaded, which happens after these are assigned.
     */
    private lateinit var moderUno : String
    private lateinit var moderDos : String
    private lateinit var moderTres : String
    private lateinit var moderCuatro : String







    // Duración de las animaciones de los perfiles
    val duration : Long = 500


    /* =========================
       MÉTODOS PRINCIPALES
       ========================= */
    @SuppressLint("HardwareIds", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        dialog = showDialogToast(this)
        if (isVpnActive(this)) {
            Toast.makeText(this, "Desactiva tu VPN", LENGTH_LONG).show().also { finish() }
        }
        // Must run before the next two calls, because they touch lateinit views that are only
        // assigned here.
        initializeVariables()
        setupClickListeners()
        // Menus stay locked until the first list finishes loading; recicleview unlocks them.
        setupMenuBloquear()

        // The first list is loaded with search mode 1; the second and third lists use mode 2.
        menuUno.setOnClickListener {
            if (isVpnActive(this)) {
                Toast.makeText(this, "Desactiva tu VPN", LENGTH_LONG).show()
                finish()
            }
            listado(moderUno, 1)
        }
        menuDos.setOnClickListener {
            if (isVpnActive(this)) {
                Toast.makeText(this, "Desactiva tu VPN", LENGTH_LONG).show()
                finish()
            }
            listado(moderDos, 2)
        }
        menuTres.setOnClickListener {
            if (isVpnActive(this)) {
                Toast.makeText(this, "Desactiva tu VPN", LENGTH_LONG).show()
                finish()
            }
            listado(moderTres, 2)
        }
        menuCuatro.setOnClickListener {
            Utils.checkAndDate(this)
            if (isVpnActive(this)) {
                Toast.makeText(this, "Desactiva tu VPN", LENGTH_LONG).show()
                finish()
            }
            openSearchActivity(this, it) }
        Utils.checkAndDate(this)
        menuCinco.setOnClickListener {
            Utils.checkAndDate(this)
            // The fourth list is reachable only through the access-code dialog.
            showAccessCodeDialog(this, it) }
        Utils.checkAndDate(this)
        // Logout dialog. "Sí" clears the stored profile, calls auth.d() and returns to
        // LoginActivity. "Actualizar" restarts this screen.
        menuCerrar.setOnClickListener {
            val builder = AlertDialog.Builder(this)
                .setTitle("Cerrar sesión")
            builder.setMessage("¿Estás seguro que quieres cerrar sesión?")
            builder.setPositiveButton("Sí") { _, _ ->
                Toast.makeText(this, "Sesión cerrada", LENGTH_SHORT).show()
                securePrefs.clear()
                auth.d()
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
            builder.setNegativeButton("No") { dialog, _ -> dialog.dismiss() }
            builder.setNeutralButton("Actualizar") { _, _ ->
                finish()
                // Reuses the Intent that launched this activity, so a fresh instance runs the
                // whole verification again.
                startActivity(intent)
            }
            builder.show()
        }

        // Cargar estado inicial
        cargando()
        val savedPerfil = securePrefs.getInt(getString(R.string._7), 0)
        // getInt falls back to 0 when no profile is saved, so a first launch also verifies. A
        // stored value outside 0 to 3 skips verification and leaves the loading text on screen.
        if(savedPerfil == 1 || savedPerfil == 2 || savedPerfil == 3 || savedPerfil == 0) {
            textPerfil.text = "Cargando..."
            verificando()
        }
        app()

    }
    companion object {
    @JvmStatic
    fun openSearchActivity(context: MainActivity, view: View) = with(context) {
        val intent = Intent(context, SearchActivity::class.java)
        intent.putParcelableArrayListExtra("listaSearch", listaSearch)
        intent.putExtra("moderSearch", moderSearch.toString())
        intent.putExtra("mode", "1")
        context.startActivity(intent)
    }
    @JvmStatic
    fun showAccessCodeDialog(context: MainActivity, view: View) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Código de acceso")
        val input = EditText(context)
        input.inputType = InputType.TYPE_CLASS_NUMBER
        builder.setView(input)

        builder.setPositiveButton("Aceptar") { dialog, which ->
            val code = input.text.toString()
            if (code == "ACCESS_CODE") {
                Toast.makeText(context, "Código correcto", LENGTH_SHORT).show()
                context.listado(context.moderCuatro, 2)
            } else {
                Toast.makeText(context, "Código incorrecto", LENGTH_SHORT).show()
                dialog.cancel()
            }
        }
        builder.setNegativeButton("Cancelar") { dialog, which ->
            dialog.cancel()
        }

        builder.show()
    }
    }

    private fun setupClickListeners() {
        perfilUno.setOnClickListener { handleProfileClick(1) }
        perfilDos.setOnClickListener { handleProfileClick(2) }
        perfilTres.setOnClickListener { handleProfileClick(3) }
    }

    /**
     * Example: after hidePerfilDos, perfilUnoVisible is true, so tapping any profile calls
     * showProfile and expands all three. That sets the flag to false, so the next tap on profile 3
     * calls dispositivo(3).
     */
    private fun handleProfileClick(numeroPerfil: Int) {
        if (perfilUnoVisible) {
            showProfile()  // Si el perfil uno es visible, entonces mostrar todos los perfiles
        } else {
            dispositivo(numeroPerfil)  // Se guarda el Android ID del dispositivo
        }
    }

    /**
     * The dialog cannot be dismissed. Its only button calls finishAffinity, which closes this
     * task's activities.
     */
    private fun bloquearApp(t: String) {
        val builder = AlertDialog.Builder(this)
            .setTitle("¡Advertencia!")
        builder.setMessage(t)
        builder.setPositiveButton("Ok") { _, _ ->
            finishAffinity()
        }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Reads the admin document once. A failed read or a missing document changes nothing. Each
     * individual mismatch opens its own blocking dialog.
     */
    private fun app() {
        Utils.checkAndDate(this)
        db.collection(getString(R.string.db_admin))
            .document(getString(R.string.doc_cliente))
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    task.result?.takeIf { it.exists() }?.let { document ->
                        val serverVersionCode = document.getLong(getString(R.string._12))?.toInt() ?: 0
                        val serverVersionName = document.getString(getString(R.string._13)) ?: ""

                        // The installed version code and name are read through reflection on
                        // PackageInfo. The field names come from the same string resources that
                        // serve as keys in the document, so the server key and the field share one
                        // name.
                        val jsonPackageInfo = PackageInfo::class.java
                        val codigoVersion = jsonPackageInfo.getField(getString(R.string._12))
                        val version = jsonPackageInfo.getField(getString(R.string._13))

                        val packageInfo = packageManager.getPackageInfo(packageName, 0)
                        val currentVersionCode = codigoVersion.getInt(packageInfo)
                        val currentVersionName = version.get(packageInfo)?.toString()

                        // Validaciones
                        if (currentVersionCode != serverVersionCode) {
                            bloquearApp("¡Advertencia! La aplicación esta desactualizada.")
                        }
                        if (currentVersionName != serverVersionName) {
                            bloquearApp("¡Advertencia! La aplicación esta desactualizada.")
                        }

                        val serverPackageName = document.getString(getString(R.string._14)) ?: ""
                        val serverAppName = document.getString(getString(R.string._15)) ?: ""
                        if( serverAppName != getString(R.string.application_name) ) {
                            bloquearApp("¡Advertencia! La aplicación esta desactualizada.")
                        }
                        if (serverPackageName != packageName) {
                            bloquearApp("¡Advertencia! La aplicación esta desactualizada.")
                        }

                        val serverApkSize = document.getString(getString(R.string._16)) ?: ""
                        // Takes the first four characters of the APK byte size. For example, a
                        // size of 12345678 gives "1234".
                        val apkSize = getApkSize().toString().substring(0, 4)
                        if (apkSize == serverApkSize) {
                        }
                    }
                }
            }
    }
    private fun verificando() {
        /* Verifica la cuenta en el servidor y, según la respuesta,
           muestra el perfil y carga las listas o el error correspondiente
        */
        val androidID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        val numeroPerfil = securePrefs.getInt(getString(R.string._7), 0)

        FirebaseFunctions.getInstance()
            .getHttpsCallable("setVerificat")
            .call(
                JSONObject()
                    .put(getString(R.string._30), androidID)
                    .put(getString(R.string._47), numeroPerfil)
                    .put(getString(R.string._31), securePrefs.getBoolean(this))
            )
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // The callable result is read as a map. These casts throw if a field is
                    // missing or has another type, for example if the message code is not an Int.
                    val json = task.result?.data as Map<*, *>
                    val messageCode = json[getString(R.string.json_message)] as Int
                    dialog.cancelar()
                    when (messageCode) {
                        // Code 0 means a valid account with a known profile. The "fecha" field
                        // holds epoch milliseconds, which SimpleDateFormat prints in the device
                        // time zone as day/month/year. A demo account forces profile 1; otherwise
                        // the saved profile is restored.
                        0 -> {
                            val fechaPago = json["fecha"] as Long
                            val fechaFormateada = SimpleDateFormat("dd/MM/yyyy").format(fechaPago)
                            textViewFecha.text = "Tu cuenta vence $fechaFormateada"
                            if (json[getString(R.string._48)] as Boolean)  {
                                Toast.makeText(this@MainActivity,"Estas usando una demo", Toast.LENGTH_SHORT).show()
                                securePrefs.putInt(getString(R.string._7), 1)
                                showDemoPerfil()
                            } else {
                                hideProfile(numeroPerfil)
                            }
                            moderUno = json["listaUno"] as String
                            moderDos = json["listaDos"] as String
                            moderTres = json["listaTres"] as String
                            moderCuatro = json["listaCuatro"] as String
                            listado(moderUno, 1)
                        }

                        // Code 2 reaches the handler too but gets no message text there.
                        1, 2, 3, 4, 5 -> handleAccountOrDemoError(messageCode)

                        6 -> handleCellDateError()

                        // Code 7 loads the same data as code 0 but shows a profile picker instead
                        // of restoring a profile: demoPerfil for a demo account, otherwise all
                        // three profiles through showPerfil.
                        7 -> {
                            if (json[getString(R.string._48)] as Boolean)  {
                                securePrefs.putInt(getString(R.string._7), 1)
                                demoPerfil()
                            } else {
                                showPerfil()
                            }
                            val fechaPago = json["fecha"] as Long
                            val fechaFormateada = SimpleDateFormat("dd/MM/yyyy").format(fechaPago)
                            textViewFecha.text = "Tu cuenta vence $fechaFormateada"
                            moderUno = json["listaUno"] as String
                            moderDos = json["listaDos"] as String
                            moderTres = json["listaTres"] as String
                            moderCuatro = json["listaCuatro"] as String
                            listado(moderUno, 1)
                        }

                        // The dialog has no buttons and cannot be cancelled, so the screen stays
                        // blocked until the app is closed.
                        10 -> {
                            val builder = AlertDialog.Builder(this@MainActivity)
                            builder.setTitle("Acceso Bloqueado")
                            builder.setMessage("Lo siento, no tienes permiso para acceder a esta aplicación en este momento.")
                            builder.setCancelable(false) // Esto evita que el diálogo se cierre al tocar fuera de él
                            builder.show()
                        }

                        else -> handleUnknownError()
                    }
                } else {
                    // Called when the function call itself fails, as opposed to returning an error
                    // code.
                    handleFunctionCallError()
                }
            }
    }
    /**
     * Builds the message from the code; each message ends with the value of auth.currentUser?.g().
     * For code 2 the message stays empty and the dialog is not made cancelable.
     */
    private fun handleAccountOrDemoError(code: Int) {
        // Variable para almacenar el mensaje
        var message = ""

        when (code) {
            // Error al verificar la cuenta
            1 -> message = "Error al verificar la cuenta\n\n${auth.currentUser?.g()}"
            // Cuenta expirada
            3 -> message = "Su cuenta ha expirado\n\n${auth.currentUser?.g()}"
            // Cuenta desactivada
            4 -> message = "Su cuenta está desactivada\n\n${auth.currentUser?.g()}"
            // Demo expirada
            5 -> message = "Su demo ha expirado\n\n${auth.currentUser?.g()}"
        }

        // Usar el mensaje en el diálogo
        dialog.showDialogToast("Cuenta Cliente", message)
        // The clear-task and new-task flags replace the whole back stack with a fresh
        // MainActivity, so verification starts over.
        dialog.setActualizar {
            val intent = Intent(this@MainActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }


        if (code != 2) {
            dialog.Cancelable()
        }
    }

    /**
     * Same restart action as the account errors, but always cancelable.
     */
    private fun handleCellDateError() {
        // Error de fecha del celular
        dialog.showDialogToast("Fecha", "Error de fecha del celular")
        dialog.Cancelable()
        dialog.setActualizar {
            val intent = Intent(this@MainActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    private fun handleFunctionCallError() {
        // Error al llamar a la función de verificación
        dialog.showDialogToast("Cuenta", "Error al llamar a la función de verificación")
        dialog.setActualizar {
            val intent = Intent(this@MainActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    private fun handleUnknownError() {
        // Error desconocido al verificar la cuenta
        dialog.showDialogToast("Cuenta", "Error desconocido al verificar la cuenta")
        dialog.setActualizar {
            val intent = Intent(this@MainActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    /**
     * Shows the device error text with no restart action attached.
     */
    private fun handleUnknownErrorDis() {
        // Error de dispositivo
        dialog.showDialogToast("Cuenta", "Error de dispositivo")
    }

    /**
     * Error listener for listado. recicleview never runs after an error, so the progress bar stays
     * visible and the menus stay locked.
     */
    fun handleError(error: VolleyError) {
        Toast.makeText(this, "Error: en la lista", LENGTH_SHORT).show()
        Log.e("Error", "Error_: $error")
    }

    /**
     * Saves the Android ID under the nested field "dispositivo.pN" for profile N of the signed-in
     * user's document; dot notation in a Firestore update targets the nested field. Returns false
     * only for a profile outside 1 to 3. Otherwise it returns true at once, before the
     * asynchronous write finishes, and also when no user is signed in.
     */
    private fun dispositivo(perfil: Int): Boolean {
        /* Esta funcion guarda el Android ID
           del dispositivo en la base de datos
        */

        auth.currentUser?.let { user ->
            val docRef = db.collection(getString(R.string.db_users))
                .document(user.G())

            val campoLista = when (perfil) {
                1 -> "dispositivo.p1"
                2 -> "dispositivo.p2"
                3 -> "dispositivo.p3"
                else -> return false
            }

            // Obtenemos el Android ID del dispositivo
            val androidID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

            // Actualizamos el documento sin borrar los datos existentes y mostramos un mensaje
            docRef.b(mapOf(campoLista to androidID))
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Toast.makeText(this, "Dispositivo registrado", LENGTH_SHORT).show()

                        // Only after a successful write does the layout collapse to the chosen
                        // profile and save its number.
                        when (perfil) {
                            1 -> hidePerfilUno()
                            2 -> hidePerfilDos()
                            3 -> hidePerfilTres()
                        }
                    } else {
                        Toast.makeText(this, "Error al registrar el dispositivo", LENGTH_SHORT).show()
                    }
                }

        }

        return true
    }
    /**
     * Marks profile 1 as chosen, saves 1, grows profile 1 to full scale and shrinks the other two
     * and the prompt text to scale 0. Each shrunk view is set to GONE when its animation ends.
     */
    private fun hidePerfilUno() {
        perfilUnoVisible = true
        securePrefs.putInt(getString(R.string._7), 1)

        perfilUno.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    perfilUno.visibility =  View.VISIBLE


                }
            })
            .start()

        val profilesToHide = listOf(perfilDos, perfilTres)
        profilesToHide.forEach { perfil ->
            perfil.animate()
                .scaleX(0f)
                .scaleY(0f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(duration)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        perfil.visibility =  View.GONE
                    }
                })
                .start()
        }

        textPerfil.animate()
            .scaleX(0f)
            .scaleY(0f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    textPerfil.visibility = View.GONE
                }
            })
            .start()

        // The menu and list are shown immediately, without waiting for the animations.
        menu.visibility = View.VISIBLE
        nestedScrollView.visibility = View.VISIBLE
        textView4.visibility = View.GONE
    }

    /**
     * Same collapse as hidePerfilUno, but profile 2 is kept and 2 is saved.
     */
    private fun hidePerfilDos() {
        perfilUnoVisible = true
        securePrefs.putInt(getString(R.string._7), 2)


        perfilUno.animate()
            .scaleX(0f)
            .scaleY(0f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    perfilUno.visibility =  View.GONE
                }
            })
            .start()

        perfilDos.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    perfilDos.visibility =  View.VISIBLE
                }
            })
            .start()

        perfilTres.animate()
            .scaleX(0f)
            .scaleY(0f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    perfilTres.visibility =  View.GONE
                }
            })
            .start()

        textPerfil.animate()
            .scaleX(0f)
            .scaleY(0f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    textPerfil.visibility = View.GONE
                }
            })
            .start()

        menu.visibility = View.VISIBLE
        nestedScrollView.visibility = View.VISIBLE
        textView4.visibility = View.GONE
    }

    /**
     * Same collapse as hidePerfilUno, but profile 3 is kept and 3 is saved.
     */
    private fun hidePerfilTres() {
        perfilUnoVisible = true
        securePrefs.putInt(getString(R.string._7), 3)


        // Ocultamos perfilUno y perfilDos y mostramos perfilTres
        perfilUno.animate()
            .scaleX(0f)
            .scaleY(0f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    perfilUno.visibility =  View.GONE
                }
            })
            .start()

        perfilDos.animate()
            .scaleX(0f)
            .scaleY(0f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    perfilDos.visibility =  View.GONE
                }
            })
            .start()

        perfilTres.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    perfilTres.visibility =  View.VISIBLE
                }
            })
            .start()

        textPerfil.animate()
            .scaleX(0f)
            .scaleY(0f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    textPerfil.visibility = View.GONE
                }
            })
            .start()

        menu.visibility = View.VISIBLE
        nestedScrollView.visibility = View.VISIBLE
        textView4.visibility = View.GONE
    }

    /**
     * Byte length of the installed base APK file, returned as a boxed Long.
     */
    private fun getApkSize(): Any {
        val file = File(applicationInfo.sourceDir)
        return file.length()
    }

    /**
     * Hides the menu, the list and all profiles, and shows only the loading text and textView4
     * until verificando answers.
     */
    private fun cargando() {
        Utils.checkAndDate(this)
        menu.visibility = View.GONE
        nestedScrollView.visibility = View.GONE
        textPerfil.visibility = View.VISIBLE
        textPerfil.text = "Cargando..."
        perfilUno.visibility = View.GONE
        perfilDos.visibility = View.GONE
        perfilTres.visibility = View.GONE
        textView4.visibility = View.VISIBLE

    }

    /**
     * The flag ends false, so a tap on profile 1 registers the device instead of expanding. Only
     * profile 1 is enabled, and the menu and list stay hidden.
     */
    private fun demoPerfil() {
        perfilUnoVisible = true

        textPerfil.text = getString(R.string._7)
        menu.visibility = View.GONE
        nestedScrollView.visibility = View.GONE
        textView4.visibility = View.VISIBLE

        perfilUnoVisible = false
        textPerfil.visibility = View.VISIBLE
        perfilUno.visibility = View.VISIBLE
        perfilUno.scaleX = 1f
        perfilUno.scaleY = 1f

        textPerfil.scaleX = 1f
        textPerfil.scaleY = 1f

        perfilDos.visibility = View.GONE
        perfilTres.visibility = View.GONE
        perfilUno.isClickable = true
        perfilUno.isEnabled = true
        perfilDos.isClickable = false
        perfilDos.isEnabled = false
        perfilTres.isClickable = false
        perfilTres.isEnabled = false
    }

    /**
     * Restores a saved profile without animation. Any number other than 1 to 3, such as 0, falls
     * through to showPerfil. That hides the menu again and shows all three profiles, overriding
     * the visibility set just above. All three profiles are enabled on every path.
     */
    private fun hideProfile(numeroPerfil: Int) {
        listOf(perfilUno,perfilDos,perfilTres).forEach{ perfil ->
            perfil.visibility = View.GONE
        }
        textPerfil.visibility = View.GONE
        textView4.visibility = View.GONE
        menu.visibility = View.VISIBLE
        nestedScrollView.visibility = View.VISIBLE
        perfilUnoVisible = true
        textPerfil.text = getString(R.string._7)
        when (numeroPerfil) {
            1 -> {
                perfilUno.visibility = View.VISIBLE
                perfilUno.scaleX = 1f
                perfilUno.scaleY = 1f
            }
            2 -> {
                perfilDos.visibility = View.VISIBLE
                perfilDos.scaleX = 1f
                perfilDos.scaleY = 1f
            }
            3 -> {
                perfilTres.visibility = View.VISIBLE
                perfilTres.scaleX = 1f
                perfilTres.scaleY = 1f
            }
            else -> showPerfil()
        }
        perfilUno.isClickable = true
        perfilUno.isEnabled = true
        perfilTres.isClickable = true
        perfilTres.isEnabled = true
        perfilDos.isClickable = true
        perfilDos.isEnabled = true

    }

    /**
     * Called only from recicleview, once a list is on screen.
     */
    private fun setupMenuDesbloquear() {
        menuUno.isClickable = true
        menuUno.isEnabled = true
        menuDos.isClickable = true
        menuDos.isEnabled = true
        menuTres.isClickable = true
        menuTres.isEnabled = true
        menuCuatro.isClickable = true
        menuCuatro.isEnabled = true
        menuCinco.isClickable = true
        menuCinco.isEnabled = true
    }

    private fun setupMenuBloquear() {
        menuUno.isClickable = false
        menuUno.isEnabled = false
        menuDos.isClickable = false
        menuDos.isEnabled = false
        menuTres.isClickable = false
        menuTres.isEnabled = false
        menuCuatro.isClickable = false
        menuCuatro.isEnabled = false
        menuCinco.isClickable = false
        menuCinco.isEnabled = false
    }

    /**
     * Demo state with the menu and list visible and only profile 1 enabled. The flag is false, so
     * tapping profile 1 calls dispositivo(1).
     */
    private fun showDemoPerfil() {
        perfilUnoVisible = false
        textPerfil.text = getString(R.string._7)
        menu.visibility = View.VISIBLE
        nestedScrollView.visibility = View.VISIBLE
        textView4.visibility = View.GONE
        perfilUno.visibility = View.VISIBLE
        perfilUno.scaleX = 1f
        perfilUno.scaleY = 1f
        textPerfil.visibility = View.GONE
        perfilDos.visibility = View.GONE
        perfilTres.visibility = View.GONE
        perfilUno.isClickable = true
        perfilUno.isEnabled = true
        perfilDos.isClickable = false
        perfilDos.isEnabled = false
        perfilTres.isClickable = false
        perfilTres.isEnabled = false
    }

    /**
     * Full picker: all three profiles are shown and enabled, and the menu and list are hidden
     * until a profile is registered.
     */
    private fun showPerfil() {
        perfilUnoVisible = false
        textPerfil.visibility = View.VISIBLE
        textPerfil.text = getString(R.string._7)
        menu.visibility = View.GONE
        nestedScrollView.visibility = View.GONE
        textView4.visibility = View.VISIBLE
        perfilUno.visibility = View.VISIBLE
        perfilDos.visibility = View.VISIBLE
        perfilTres.visibility = View.VISIBLE
        perfilUno.isClickable = true
        perfilUno.isEnabled = true
        perfilDos.isClickable = true
        perfilDos.isEnabled = true
        perfilTres.isClickable = true
        perfilTres.isEnabled = true
    }

    /**
     * Grows all three profiles back to scale 1. Each one is made visible at animation start so it
     * appears while growing; the prompt text becomes visible only when its animation ends.
     */
    private fun showProfile() {
        Utils.checkAndDate(this)
        perfilUnoVisible = false
        listOf(perfilUno, perfilDos, perfilTres).forEach { perfil ->
            perfil.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(duration)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        // Chooses the view by equality with perfil, so this sets visibility on the
                        // view being animated.
                        when(perfil){
                            perfilTres -> perfilTres.visibility =  View.VISIBLE
                            perfilDos -> perfilDos.visibility =  View.VISIBLE
                            perfilUno -> perfilUno.visibility =  View.VISIBLE
                        }
                    }
                })
                .start()
        }
        textPerfil.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    textPerfil.visibility =  View.VISIBLE

                }
            })
            .start()
    }

    /**
     * The mode argument is the URL passed to the JsonArrayRequest. The adapter, layout manager and
     * list are reset so that no stale rows remain while loading.
     */
    private fun listado(mode: String, moderSearch: Int) {
        Utils.checkAndDate(this)
        if (isVpnActive(this)) {
            Toast.makeText(this, "Desactiva tu VPN", LENGTH_LONG).show().also { finish() }
        }
        this.moderSearch = moderSearch

        progressBar.visibility = View.VISIBLE
        recyclerView.adapter = null
        recyclerView.layoutManager = null
        // Cache size 0 during the reload; recicleview sets it back to 5.
        recyclerView.setItemViewCacheSize(0)
        countryList.clear()
        // A list still on its way is dropped, so only the last list tapped fills countryList.
        listRequest?.cancel()
        // Each call builds a new Volley request queue.
        val queue = Volley.newRequestQueue(this)

        val request = g_2(
            mode,
            { response ->
                CoroutineScope(Dispatchers.Main.immediate).launch {
                    parseResponse(response)
                    runOnUiThread { recicleview(moderSearch) }
                }
            },
            { error -> handleError(error) }
        )

        // Encola la petición en la cola de Volley
        listRequest = queue.add(request)
    }

    @JvmName("parseResponse")
    internal fun parseResponse(data: JSONArray){
        listaSearch.clear()
        var item = 0

        for (i in 0 until data.length()) {

            val dataList = data.getJSONObject(i)
            val category = dataList.getString(getString(R.string._41))
            val itemList = dataList.getJSONArray(getString(R.string._40))
            val listaItems = ArrayList<ListaItem>()

            for (j in 0 until itemList.length()) {
                val itemData = itemList.getJSONObject(j)
                val title = itemData.optString(getString(R.string._41), "")
                val image = itemData.optString(getString(R.string._42), "")
                val stringFormat = itemData.optString(getString(R.string._43), "")
                val drm_scheme = itemData.optString(getString(R.string._44), "")
                val drm_license_uri = itemData.optString(getString(R.string._45), "")
                val headers = itemData.optString("headers", "")

                listaItems.add(ListaItem(item,image, title, stringFormat, drm_license_uri, drm_scheme, headers))
                // A separate ListaItem with the same values and id goes into the flat search list.
                listaSearch.add(ListaItem(item,image, title, stringFormat, drm_license_uri, drm_scheme, headers))
                item++
            }

            countryList.add(Country(category, listaItems))
        }
    }

    @JvmName("recicleview")
    internal fun recicleview(moderCuatro: Int) {
        recyclerView.setItemViewCacheSize(5)
        val adaptador = RecyclerAdapter(this, countryList, moderCuatro)
        adaptador.cargarListaUno(listaSearch)
        recyclerView.setAdapter(adaptador)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        progressBar.visibility = View.GONE

        // Habilita el menú una vez cargada la lista
        setupMenuDesbloquear()
    }


    /**
     * Preferences and Firebase are set up before the views. Profiles start disabled and are only
     * enabled once the verification result chooses a layout.
     */
    private fun initializeVariables() {
        // Inicialización de preferencias, FirebaseAuth y FirebaseFirestore
        securePrefs = Preferences(this)
        auth = FirebaseAuth.getInstance()

        db = FirebaseFirestore.getInstance()
        Utils.checkAndDate(this)

        // Vistas
        textViewFecha = findViewById(R.id.textViewFecha)
        recyclerView = findViewById(R.id.recyclerView)
        progressBar = findViewById(R.id.progressBar)
        menuCerrar = findViewById(R.id.menuCerrar)
        perfilContainer = findViewById(R.id.perfil)

        // Inicialización de layouts de perfil
        perfilUno = findViewById(R.id.perfilUno)
        perfilDos = findViewById(R.id.perfilDos)
        perfilTres = findViewById(R.id.perfilTres)
        textPerfil = findViewById(R.id.textPerfil)
        textView4 = findViewById(R.id.textView4)


        nestedScrollView = findViewById(R.id.nestedScrollView)
        menu = findViewById(R.id.menu)



        // Desactivar todos los perfiles mientras se verifica
        perfilUno.isClickable = false
        perfilDos.isClickable = false
        perfilTres.isClickable = false

        perfilUno.isEnabled = false
        perfilDos.isEnabled = false
        perfilTres.isEnabled = false

        // Inicialización de elementos del menú
        menuUno = findViewById(R.id.menuUno)
        menuDos = findViewById(R.id.menuDos)
        menuTres = findViewById(R.id.menuTres)
        menuCinco = findViewById(R.id.menuCinco)
        menuCuatro = findViewById(R.id.menuCuatro)
    }


    /**
     * Repeats the VPN check whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        Utils.checkAndDate(this)
        if (isVpnActive(this)) {
            Toast.makeText(this, "Desactiva tu VPN", LENGTH_LONG).show().also { finish() }
        }
    }

    override fun onStop() {
        super.onStop()
        Utils.checkAndDate(this)
        if (isVpnActive(this)) {
            Toast.makeText(this, "Desactiva tu VPN", LENGTH_LONG).show().also { finish() }
        }
    }

    /**
     * Besides the VPN check, a missing signed-in user sends the app back to LoginActivity.
     */
    override fun onStart() {
        super.onStart()
        if (isVpnActive(this)) {
            Toast.makeText(this, "Desactiva tu VPN", LENGTH_LONG).show().also { finish() }
        }
        Utils.checkAndDate(this)
        if (auth.currentUser == null) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }


}

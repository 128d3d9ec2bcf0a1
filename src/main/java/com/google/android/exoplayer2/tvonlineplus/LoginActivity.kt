/*
 * Drives the sign-in screen, which offers two email/password forms, a password-reset link and a
 * pairing-code flow. Sign-in stays disabled from onCreate until onStart's date-check callable
 * answers with status 0. Each form then stores which home screen to open under the R.string._32
 * key and calls signInWithEmailAndPassword. A successful sign-in reads the user's Firestore
 * document through getUserData and the companion callbacks, and iniciarSesion then routes through
 * isLogin. The code flow polls a callable every 10 seconds on the shared handler, gated by
 * isRunning, until the server returns credentials or a two-minute timeout offers a retry.
 */
package com.google.android.exoplayer2.tvonlineplus

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.Settings
import android.text.InputType
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.exoplayer2.tvonlineplus.leanback.LeanbackActivity
import com.google.android.exoplayer2.tvonlineplus.util.Preferences
import com.google.android.exoplayer2.tvonlineplus.util.Utils
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException as j_2
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot as f_2
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult as w

import java.io.File
import java.util.Locale

import org.json.JSONObject

/**
 * All lateinit views, securePrefs, auth, db and dialog are assigned in onCreate. onStart, the
 * click handlers and the task listeners read them, so none may be touched before onCreate runs.
 */
class LoginActivity : AppCompatActivity() {

    private var countDownTimer: CountDownTimer? = null
    /**
     * Becomes true for two seconds after the first back press. A second press inside that window
     * closes the task through finishAffinity.
     */
    private var doubleBackToExitPressedOnce = false
    private lateinit var securePrefs: Preferences
    private lateinit var auth: FirebaseAuth
    private lateinit var db: FirebaseFirestore
    private lateinit var emailEditText: EditText
    private lateinit var dialog: showDialogToast
    private lateinit var passwordEditText: EditText
    private lateinit var loginButton: Button
    /**
     * When false, getUserData, the sign-in success path and onUserDataTaskComplete each show the
     * blocked message and close the app five seconds later. It starts as true.
     */
    private var datata: Boolean = true
    private lateinit var emailEditTextUno: EditText
    private lateinit var passwordEditTextUno: EditText
    private lateinit var loginButtonUno: Button
    /**
     * Holds the last code returned by the code callable. Every poll sends it back under the
     * R.string._29 key, and showDialogProgresive resets it to empty before the first call of a new
     * cycle.
     */
    private var pin: String = ""
    /**
     * Set once in onCreate from Settings.Secure.ANDROID_ID. fuctionApi reads the ID again on its
     * own and does not use this field.
     */
    private var androidId: String = ""
    private lateinit var textViewCode: TextView
    private lateinit var progressBarCode: ProgressBar
    private lateinit var tl_phone: LinearLayout
    private lateinit var tl_code: LinearLayout
    /**
     * Main-thread Handler shared by the polling runnable and the two-minute timeout. Calling
     * removeCallbacksAndMessages(null) on it cancels both at once. That happens on status 4, on
     * the "No" button, in onPause and in onDestroy.
     */
    private val handler = Handler()
    /**
     * Gates the polling runnable: when it is false, the next run neither calls fuctionApi nor
     * reposts itself. It is set true before each showDialogProgresive and set false by the
     * timeout, by "No" and by onPause.
     */
    private var isRunning = true


    /**
     * Makes one call to the callable named by R.string._28 with the current pin, a freshly read
     * ANDROID_ID and securePrefs.getBoolean(this), then branches on the integer under
     * json_message. A failed task is ignored, so while isRunning stays true the next 10-second
     * poll simply calls again.
     */
    @SuppressLint("SetTextI18n")
    private fun fuctionApi() {


        Utils.checkAndDate(this)

        // Obtener el ID único del dispositivo
        val id =
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        val functions =
            FirebaseFunctions.getInstance().getHttpsCallable(getString(R.string._28))
        functions.call(
            JSONObject()
                .put(getString(R.string._29), pin)
                .put(getString(R.string._30), id)
                .put(getString(R.string._31), securePrefs.getBoolean(this))
        ).addOnCompleteListener { task: Task<w?> ->
            if (task.isSuccessful) {
                val apiResponse = task.result
                // The reply must be a map whose json_message entry is an Int. If it is not, the
                // cast here or in the when below throws inside the listener.
                val responseData = apiResponse?.data as Map<String, Any>
                // Any other status value matches no branch and changes nothing, so polling
                // continues.
                when (responseData[getString(R.string.json_message)] as Int) {
                    // Status 0 carries a code under R.string._29. Storing it in pin means every
                    // later poll sends this code back instead of an empty string, and the code
                    // replaces the spinner on screen.
                    0 -> {
                        val pinData = responseData[getString(R.string._29)] as String
                        pin = pinData
                        textViewCode.text = pin
                        progressBarCode.visibility = View.GONE
                        textViewCode.visibility = View.VISIBLE
                    }

                    1 -> {
                        dialog.showDialogToast(
                            "Error",
                            "Error al generar el código"
                        )
                    }

                    // Polling goes on after this message and after the status 1 message, because
                    // neither branch touches isRunning or the handler.
                    2 -> {
                        dialog.showDialogToast(
                            "Tiempo",
                            "El tiempo del código expiro"
                        )
                    }

                    // Status 4 returns an email, a password and an Int type. The route key is
                    // forced to the R.string._33 value, so isLogin later opens LeanbackActivity,
                    // and type is saved under R.string._7. The handler callbacks are cleared
                    // before sign-in so no further poll and no retry dialog fires while it runs.
                    4 -> {
                        val email = responseData[getString(R.string._3)] as String
                        val password = responseData[getString(R.string._4)] as String
                        val type = responseData[getString(R.string._7)] as Int
                        securePrefs.putString(getString(R.string._32), getString(R.string._33))
                        securePrefs.putInt(getString(R.string._7), type)
                        handler.removeCallbacksAndMessages(null)
                        signInWithEmailAndPassword(email, password)
                    }

                    // Status 10 shows a non-cancelable dialog. Five seconds later it clears
                    // securePrefs, calls auth.d() and finishes this activity. That delay uses a
                    // new local Handler, so the removeCallbacksAndMessages calls on the field
                    // handler never cancel it.
                    10 -> {
                        val alertBuilder = AlertDialog.Builder(this)

                        // Configurar el título del cuadro de diálogo
                        alertBuilder.setTitle("Acceso Bloqueado")

                        // Configurar el mensaje del cuadro de diálogo
                        alertBuilder.setMessage("Lo siento, no tienes permiso para acceder a esta aplicación en este momento.")
                        alertBuilder.setCancelable(false)

                        // Mostrar el cuadro de diálogo
                        alertBuilder.show()
                        // Iniciar un Handler para controlar el tiempo de espera
                        val handler = Handler()

                        // Iniciar el Runnable después del tiempo de espera y llamar a finish()
                        handler.postDelayed({
                        securePrefs .clear()
                            this.auth.d()
                            this.finish()
                        }, 5000)
                    }
                }
            } else {
                // Failure
                val e: Exception? = task.exception

            }
        }
    }


    /**
     * Returns the byte length of the installed APK at applicationInfo.sourceDir, boxed as Any.
     * File.length() yields 0 when the file cannot be read.
     */
    private fun getApkSize(): Any {
        val apkFile = File(applicationInfo.sourceDir)
        return apkFile.length()
    }

    /**
     * Reads the document with this uid from the collection named by R.string.db_users. On a failed
     * read both listeners run: the complete listener shows its error, and the failure listener
     * then closes every activity in the task.
     */
    private fun getUserData(uid: String) {
        // This check only shows the blocked dialog and schedules the close. The document read
        // below still starts.
        if (!datata) {
            bloquearBoton()
        }
        this.db.collection(getString(R.string.db_users)).document(uid).get().addOnCompleteListener { task ->
            onUserDataTaskComplete(this, task)
        }.addOnFailureListener { exception ->
            onUserDataFailure(this, exception)
        }
    }

    /**
     * Shows the welcome message with the account email. After two seconds it routes by the stored
     * R.string._32 value, defaulting to R.string._34 (MainActivity) when nothing is stored. The
     * dialog.isNull() guard skips only the message, never the navigation.
     */
    private fun iniciarSesion(obj: String) {
        if (!dialog.isNull()) {
            // Acciones a realizar cuando la solicitud es exitosa
            // Cancelar el diálogo de progreso
            dialog.cancelar()
            dialog.showDialogToast("Bienvenido", obj)
        }

        // Usar Handler para esperar 2 segundos antes de continuar
        val handler = Handler()
        handler.postDelayed({
            isLogin(securePrefs.getString(getString(R.string._32), getString(R.string._34)))
        }, 2000) // Esperar 2 segundos
    }

    /**
     * The R.string._34 value opens MainActivity and R.string._33 opens LeanbackActivity; both
     * close the dialog and every activity in this task. Any other value, including null, matches
     * no branch and leaves the user on this screen.
     */
    private fun isLogin(state: String?) {
        val intent: Intent
        when (state) {
            getString(R.string._34) -> {
                intent = Intent(this, MainActivity::class.java)
                dialog.cancelar()
                // Iniciar la actividad con el Intent
                startActivity(intent)
                finishAffinity()

            }

            getString(R.string._33) -> {
                intent = Intent(this, LeanbackActivity::class.java)
                dialog.cancelar()
                // Iniciar la actividad con el Intent
                startActivity(intent)
                finishAffinity()
            }
        }


    }

    // Función para verificar si un correo electrónico es válido using Kotlin
    private fun isValidEmail(email: String): Boolean {
        // The whole string must match the platform's EMAIL_ADDRESS pattern. Callers lowercase the
        // input but do not trim it, so a leading or trailing space makes the check fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * The listener is bound to this activity, so Firebase drops it if the activity stops before
     * the task completes. Success continues to getUserData; failure maps the exception type to a
     * message.
     */
    private fun signInWithEmailAndPassword(email: String, password: String) {
        auth.signInWithEmailAndPassword(email, password)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    if (!datata) {
                        bloquearBoton()
                    }
                    // Obtener el usuario actual después de iniciar sesión exitosamente
                    val currentUser = this.auth.currentUser!!
                    // Obtener el UID del usuario
                    val uid = currentUser.G()

                    getUserData(uid)

                } else {
                    // Rethrowing lets the catch clauses choose the message by exception type. The
                    // first matching clause wins, so the two specific types must stay ahead of the
                    // general Exception catch.
                    try {
                        // Error al iniciar sesión con correo y contraseña
                        throw task.exception!!
                    } catch (e: j_2) {
                        // Error de correo electrónico incorrecto
                        dialog.cancelar()
                        dialog.showDialogToast(
                            "Error", "El usuario no existe"
                        )
                    } catch (e: FirebaseAuthInvalidCredentialsException) {
                        // Error de contraseña incorrecta
                        dialog.cancelar()
                        dialog.showDialogToast(
                            "Error", "Contraseña incorrecta"
                        )
                    } catch (e: Exception) {
                        // Otro error
                        dialog.cancelar()
                        dialog.showDialogToast(
                            "Error", "Error al iniciar sesión"
                        )
                    }
                    // Runs after whichever message was shown, on every failed attempt.
                    this.auth.d()
                }
            }
    }


    /**
     * Offers a retry once the two-minute code window ends. "Sí" restarts polling with a fresh
     * empty code. "No" returns to the phone layout and drops every pending callback on handler.
     * The dialog is not cancelable, so one of the two buttons must be chosen.
     */
    private fun mostrarDialog() {
        // Crear el cuadro de diálogo utilizando AlertDialog.Builder
        val builder = AlertDialog.Builder(this)
        builder.setTitle("¿Desea volver a intentarlo?")

// Configurar el botón "Sí"
        builder.setPositiveButton("Sí") { dialog: DialogInterface, which: Int ->
            // Acción al presionar "Sí"
            isRunning = true
            showDialogProgresive()
        }

// Configurar el botón "No"
        builder.setNegativeButton("No") { dialog: DialogInterface, which: Int ->
            // Acción al presionar "No"
            tl_phone.visibility = View.VISIBLE
            tl_code.visibility = View.GONE
            if (isRunning) {
                isRunning = false
            }
            handler.removeCallbacksAndMessages(null)
        }
        builder.setCancelable(false)

// Crear y mostrar el cuadro de diálogo
        builder.show()
    }

    /**
     * Runs on every start: both login buttons are disabled until the date callable answers with
     * status 0. A user who is already signed in is routed at once by isLogin, and the date call
     * below is still sent.
     */
    override fun onStart() {
        super.onStart()
        Utils.checkAndDate(this)
        // Verificar si el usuario ya está logueado
        this.loginButton.isEnabled = false
        this.loginButton.isClickable = false
        this.loginButtonUno.isEnabled = false
        this.loginButtonUno.isClickable = false
        val currentUser: FirebaseUser? = this.auth.currentUser

        if (currentUser != null) {
            isLogin(securePrefs.getString(getString(R.string._32), getString(R.string._34)))
        }
        // Sends the current time in milliseconds under R.string.var_expires. Status 0 enables all
        // six inputs and buttons and closes the dialog. Status 1 asks the user to fix the device
        // date and leaves everything disabled. A failed call finishes this activity.
        FirebaseFunctions.getInstance().getHttpsCallable(getString(R.string.api_date))
            .call(JSONObject().put(getString(R.string.var_expires), System.currentTimeMillis()))
            .addOnCompleteListener { task: Task<w?> ->
                if (task.isSuccessful) {
                    val apiResponse = task.result
                    val responseData = apiResponse?.data as Map<String, Any>
                    when (responseData[getString(R.string.json_message)] as Int) {
                        0 -> {
                            this.emailEditText.isEnabled = true
                            this.passwordEditText.isEnabled = true
                            this.emailEditText.isClickable = true
                            this.passwordEditText.isClickable = true
                            this.loginButton.isEnabled = true
                            this.loginButton.isClickable = true
                            this.emailEditTextUno.isEnabled = true
                            this.passwordEditTextUno.isEnabled = true
                            this.emailEditTextUno.isClickable = true
                            this.passwordEditTextUno.isClickable = true
                            this.loginButtonUno.isEnabled = true
                            this.loginButtonUno.isClickable = true

                            dialog.cancelar()
                        }

                        1 -> {
                            if (!dialog.isNull()) {

                                dialog.showDialogToast(
                                    "Fecha", "Por favor actualice la fecha y hora de su dispositivo"
                                )
                                dialog.Cancelable()
                            }
                        }
                    }
                } else {
                    // Failure
                    val e: Exception? = task.exception
                    // Manejar la excepción según sea necesario
                finish()
                }
            }
    }


    /**
     * super.onBackPressed() is never called, so a single press never leaves the screen. The first
     * press arms a two-second window; a second press inside it runs finishAffinity.
     */
    override fun onBackPressed() {
        // Manejar la pulsación del botón de retroceso aquí
        if (doubleBackToExitPressedOnce) {
            this.finishAffinity()
        } else {
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, "Presione nuevamente para salir de la app", Toast.LENGTH_SHORT).show()

            // Resetear el estado después de un período de tiempo (puedes ajustar según tus necesidades)
            Handler().postDelayed({ doubleBackToExitPressedOnce = false  }, 2000)
        }

        // Si deseas que el botón de retroceso no haga nada, simplemente no llames a super.onBackPressed()
    }
    /**
     * Shows the blocked message and closes every activity in the task five seconds later. The
     * caller keeps running after this returns, so work already started, such as the Firestore
     * read, still completes.
     */
    private fun bloquearBoton() {
        dialog.showDialogToast("BLOQUEADO", "La app se encuentra bloqueada")
        dialog.Cancelable()
        Handler().postDelayed({
            this.finishAffinity()
        }, 5000) // 5000 milisegundos = 5 segundos
    }

    /**
     * Starts one code cycle. It resets the UI and pin, calls fuctionApi at once, then every 10
     * seconds while isRunning is true, and after 120 seconds clears isRunning and shows the retry
     * dialog. Each repost is timed from when the runnable ran, so calls land at about 0, 10, … 110
     * s. The run due near 120 s comes after the timeout, sees isRunning false and stops.
     */
    private fun showDialogProgresive() {
        progressBarCode.visibility = View.VISIBLE
        textViewCode.visibility = View.GONE
        textViewCode.text = ""
        pin = ""
        this.fuctionApi()
        // Función para actualizar el código cada cierto intervalo de tiempo
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (isRunning) {
                    this@LoginActivity.fuctionApi()

                    // Llamar a la función nuevamente después de 10 segundos
                    handler.postDelayed(this, 10000)
                }
            }
        }, 10000)
        // Iniciar el contador para mostrar el diálogo después de 2 minutos (120000 ms)

        handler.postDelayed({
            // Mostrar el diálogo
            isRunning = false
            mostrarDialog()

        }, 120000) // Iniciar el contador después de 2 minutos

        progressBarCode.visibility = View.VISIBLE
    }

    /**
     * Builds the screen with every field and button disabled; only onStart's date check re-enables
     * them. It also attaches every listener the screen uses.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

          securePrefs = Preferences(this)

        // Crear el diálogo
        dialog = showDialogToast(this)
        // Keeps the layout size stable while the system bars change visibility.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // Inicializar Firebase Auth
        this.auth = FirebaseAuth.getInstance()
        this.db = FirebaseFirestore.getInstance()
        // Obtener el ID único del dispositivo
        val id =
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        androidId = id
        // The span colors only the highlight text. Example: indexOf finds "Recuperar ahora." at
        // index 25 of the 41-character message, so characters 25 up to 41 are colored.
        val messageRecovery = "Olvidaste tu contraseña? Recuperar ahora."
        val highlightText = "Recuperar ahora."
        val loginTextActivity = SpannableString(messageRecovery)
        val startIndex = messageRecovery.indexOf(highlightText)
        val endIndex = startIndex + highlightText.length
        val colorSpan = ForegroundColorSpan(Color.parseColor("#EF259B"))
        loginTextActivity.setSpan(colorSpan, startIndex, endIndex, 0)
        Utils.checkAndDate(this)
        val textViewLogin = findViewById<View>(R.id.textView) as TextView
        textViewLogin.text = loginTextActivity
        loginButton = findViewById<View>(R.id.btn_login) as Button
        emailEditText = findViewById<View>(R.id.et_email) as EditText
        passwordEditText = findViewById<View>(R.id.et_password) as EditText
        loginButtonUno = findViewById<View>(R.id.btn_tv) as Button
        emailEditTextUno = findViewById<View>(R.id.et_emailUno) as EditText
        passwordEditTextUno = findViewById<View>(R.id.et_passwordUno) as EditText
        this.emailEditText.isEnabled = false
        this.passwordEditText.isEnabled = false
        this.emailEditText.setClickable(false)
        this.passwordEditText.setClickable(false)
        this.loginButton.isEnabled = false
        this.loginButton.isClickable = false
        this.emailEditTextUno.isEnabled = false
        this.passwordEditTextUno.isEnabled = false
        this.emailEditTextUno.setClickable(false)
        this.passwordEditTextUno.setClickable(false)
        this.loginButtonUno.isEnabled = false
        this.loginButtonUno.isClickable = false
        // The whole recovery text reacts to clicks, not only its colored part. It reads only the
        // first form's email field.
        textViewLogin.setOnClickListener {
            val email = emailEditText.text.toString().lowercase(Locale.getDefault())

            if (this.isValidEmail(email)) {
                dialog.showDialogProgresive()
                // Cliente de acciones
                val auth = this.auth

                val email2 = email

                // Any failed reset shows the "does not exist" message, whatever the cause was.
                auth.sendPasswordResetEmail(email2)
                    .addOnCompleteListener { resetTask ->
                        if (resetTask.isSuccessful) {
                            dialog.cancelar()
                            // Correo de restablecimiento de contraseña enviado con éxito
                            val obj = "Se envió un correo a $email para recuperar la contraseña"
                            dialog.showDialogToast(
                                "Recuperar", obj
                            )
                        } else {
                            dialog.cancelar()
                            // Hubo un error al enviar el correo de restablecimiento de contraseña
                            val obj = "El correo $email no existe"
                            dialog.showDialogToast(
                                "Error", obj
                            )
                        }
                    }
            } else {
                // Mostrar mensaje de error si el correo electrónico no es válido
                emailEditText.error = "El email no es válido"
            }
        }

        // Configurar el clic del botón de inicio de sesión
        this.loginButton.setOnClickListener {
            val email = emailEditText.text.toString().lowercase(Locale.getDefault())
            val password = passwordEditText.text.toString()

            if (this.isValidEmail(email)) {
                // Only emptiness is checked; any non-empty password goes to Firebase as typed.
                if (password.length > 0) {
                    dialog.showDialogProgresive()
                    // Stores the R.string._34 route (MainActivity) before sign-in, and the value
                    // stays even if sign-in then fails.
                    securePrefs.putString(getString(R.string._32), getString(R.string._34))
                    signInWithEmailAndPassword(email, password)
                } else {
                    // Mostrar mensaje de error si el campo de contraseña está vacío
                    passwordEditText.error = "La contraseña no puede estar vacía"
                }
            } else {
                // Mostrar mensaje de error si el correo electrónico no es válido
                emailEditText.error = "El email no es válido"
            }
        }

        // Configurar el clic del botón de inicio de sesión
        this.loginButtonUno.setOnClickListener {
            val email = emailEditTextUno.text.toString().lowercase(Locale.getDefault())
            val password = passwordEditTextUno.text.toString()

            if (this.isValidEmail(email)) {
                if (password.length > 0) {
                    dialog.showDialogProgresive()
                    // This form stores the R.string._33 route, so a successful sign-in from it
                    // opens LeanbackActivity.
                    securePrefs.putString(getString(R.string._32), getString(R.string._33))

                    signInWithEmailAndPassword(email, password)
                } else {
                    // Mostrar mensaje de error si el campo de contraseña está vacío
                    passwordEditTextUno.error = "La contraseña no puede estar vacía"
                }
            } else {
                // Mostrar mensaje de error si el correo electrónico no es válido
                emailEditTextUno.error = "El email no es válido"
            }
        }
        tl_phone = findViewById(R.id.tl_phone)
        tl_code = findViewById(R.id.tl_code)
        textViewCode = findViewById(R.id.textViewCode)
        progressBarCode = findViewById(R.id.progressBarCode)
        // isRunning must be set true before starting. An earlier timeout or onPause may have
        // cleared it, and the first scheduled run would then stop at once.
        findViewById<View>(R.id.btn_code).setOnClickListener {
            tl_phone.visibility = View.GONE
            tl_code.visibility = View.VISIBLE
            isRunning = true
            showDialogProgresive()
        }

// Estado inicial
        tl_phone.visibility = View.VISIBLE
        tl_code.visibility = View.GONE

        // Swaps the background drawable so the button that holds focus is visible when navigating
        // by keys rather than touch.
        loginButtonUno.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    loginButtonUno.setBackgroundResource(R.drawable.leanback_play_start);
                } else {
                    loginButtonUno.setBackgroundResource(R.drawable.button);
                }
            }
        loginButton.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    loginButton.setBackgroundResource(R.drawable.leanback_play_start);
                } else {
                    loginButton.setBackgroundResource(R.drawable.button);
                }
            }
        // Asume que tienes un ImageView para mostrar los íconos de ojo en activity_login.xml
        val imageViewLogin = findViewById<View>(R.id.iv_password) as ImageView

        // Toggles by comparing the exact inputType value. Any starting type other than hidden text
        // is treated as visible and switched to hidden on the first tap. The selection is then put
        // back at the end of the existing text.
        imageViewLogin.setOnClickListener {
            val currentPassword = passwordEditText.text.toString()

            // Cambiar el tipo de entrada (visible u oculto)
            if (passwordEditText.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                passwordEditText.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                imageViewLogin.setImageResource(R.drawable.pw_ocultar) // Cambiar al ícono de ojo tachado
            } else {
                passwordEditText.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                imageViewLogin.setImageResource(R.drawable.pw_ojo) // Cambiar al ícono de ojo abierto
            }

            // Mantener el texto actual
            passwordEditText.setSelection(currentPassword.length)
        }
        // Same toggle for the second form's password field and its own icon.
        val imageViewLoginUno = findViewById<View>(R.id.iv_passwordUno) as ImageView

        imageViewLoginUno.setOnClickListener {
            val currentPassword = passwordEditTextUno.text.toString()

            // Cambiar el tipo de entrada (visible u oculto)
            if (passwordEditTextUno.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                passwordEditTextUno.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                imageViewLoginUno.setImageResource(R.drawable.pw_ocultar) // Cambiar al ícono de ojo tachado
            } else {
                passwordEditTextUno.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                imageViewLoginUno.setImageResource(R.drawable.pw_ojo) // Cambiar al ícono de ojo abierto
            }

            // Mantener el texto actual
            passwordEditTextUno.setSelection(currentPassword.length)
        }



    }

    /**
     * These helpers take the activity as a parameter. Nested in LoginActivity, they can still
     * reach its private members such as auth, dialog, datata and doubleBackToExitPressedOnce.
     */
    companion object {
        @Suppress("DEPRECATION")



        @JvmStatic
        fun onUserDataTaskComplete(activity: LoginActivity, task: Task<*>) {
            // Handles three outcomes. A document holding the R.string._3 field goes on to
            // iniciarSesion. A document lacking it, no document, or a failed task calls auth.d()
            // and shows an error, leaving the user on this screen.
            if (task.isSuccessful) {
                val documentSnapshot = task.result as f_2?
                if (documentSnapshot != null && documentSnapshot.exists()) {
                    // El documento existe
                    val userDataPath =
                        activity.getString(R.string._3)
                    // get returns null both when the field is absent and when it is stored as
                    // null, so either case counts as a missing account.
                    if (documentSnapshot.get(userDataPath) == null) {
                        activity.auth.d()

                        // Cancelar el diálogo de progreso
                        activity.dialog.cancelar()
                        activity.dialog.showDialogToast(
                            "Cuenta no existe", "La cuenta que intenta ingresar no existe en el servidor"
                        )
                    } else {
                        // This value becomes the welcome text. The two-second routing in
                        // iniciarSesion is already scheduled even if datata then triggers the
                        // blocked close.
                        val email = documentSnapshot.getString(activity.getString(R.string._3))!!
                        // Continuar con la lógica de inicio de sesión
                        activity.iniciarSesion(email)
                        if (!activity.datata) {
                            activity.bloquearBoton()
                        }
                    }
                } else {
                    activity.auth.d()
                    // El documento no existe
                    // Cancelar el diálogo de progreso
                    activity.dialog.cancelar()

                    activity.dialog.showDialogToast(
                        "Error", "El usuario no existe")
                }
            } else {
                activity.auth.d()

                // Cancelar el diálogo de progreso
                activity.dialog.cancelar()

                activity.dialog.showDialogToast(
                    "Cuenta", "La cuenta que intenta ingresar no existe en el panel"
                )
                // Error al obtener el documento
            }
        }

        /**
         * Runs in addition to onUserDataTaskComplete for a failed read, so the task closes right
         * after that listener's error message is shown.
         */
        @JvmStatic
        fun onUserDataFailure(activity: LoginActivity, e: Exception) {
            // Manejar el error
            activity.finishAffinity()
        }


        /**
         * Closes every activity in this task, as the delayed runnable in bloquearBoton does.
         */
        @JvmStatic
        fun onBlockedDialogDismissed(activity: LoginActivity) {
            // Cerrar todas las actividades relacionadas.
            activity.finishAffinity()
        }

        /**
         * Clears the flag the same way the delayed runnable in onBackPressed does.
         */
        @JvmStatic
        fun resetDoubleBackExit(activity: LoginActivity) {
            // Resetear el contador.
            activity.doubleBackToExitPressedOnce = false
        }
    }

    /**
     * Clearing handler stops the polling runnable and the two-minute timeout so neither runs
     * against a destroyed activity. Handlers created locally elsewhere (status 10, iniciarSesion,
     * bloquearBoton, back press) are not affected.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        handler.removeCallbacksAndMessages(null)
    }
    /**
     * Leaving the screen ends any code cycle: the phone layout returns, isRunning is cleared and
     * pending callbacks are dropped. After returning, the user must press the code button again to
     * get a new code.
     */
    override fun onPause() {
        super.onPause()

        tl_phone.visibility = View.VISIBLE
            tl_code.visibility = View.GONE
        if (isRunning) {
            isRunning = false
        }
        handler.removeCallbacksAndMessages(null)
    }

}

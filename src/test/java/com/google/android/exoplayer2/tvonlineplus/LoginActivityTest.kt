/*
 * Exercises LoginActivity under Robolectric against the local Backend. Each test seeds accounts
 * and callable answers, opens the screen, types into the phone or TV form and clicks. It then
 * polls dialogs, field errors, toasts or the next started activity. The @Before setup gives every
 * test a fixed ANDROID_ID and an api_date answer of message 0. open() depends on that answer,
 * because it waits for the login button to become enabled. Several tests swap a callable's answer
 * partway through to walk the screen through successive back-end states.
 */
package com.google.android.exoplayer2.tvonlineplus

import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.exoplayer2.tvonlineplus.leanback.LeanbackActivity
import com.google.android.exoplayer2.tvonlineplus.util.Preferences
import com.google.firebase.auth.FirebaseAuth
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before
    fun signedOut() {
        FirebaseAuth.getInstance().d()
        // A message of 0 is the answer under which open() sees the forms enabled; the first test
        // shows that message 1 instead asks for the date and leaves login disabled.
        Backend.callable("api_date", """{"message":0}""")
        // Pins ANDROID_ID so every test runs with the same device id string, login-1.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "login-1")
    }

    private fun open(): LoginActivity {
        // setup() drives the activity through create, start and resume. The wait then polls until
        // the api_date answer has enabled the login button, so callers get a screen ready for
        // input.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitUntil { activity.findViewById<TextView>(R.id.btn_login).isEnabled }
        return activity
    }

    /**
     * Takes field ids, so one helper fills either the phone form (et_email, et_password) or the TV
     * form (et_emailUno, et_passwordUno).
     */
    private fun LoginActivity.type(email: Int, emailText: String, password: Int, passwordText: String) {
        findViewById<EditText>(email).setText(emailText)
        findViewById<EditText>(password).setText(passwordText)
    }

    private fun nextScreen(activity: LoginActivity): Class<*>? {
        var next: android.content.Intent? = null
        // The intent is captured into next inside the poll because Robolectric's
        // nextStartedActivity removes the intent it returns, so a second read would give null.
        waitUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        // Turns the component's class name back into a Class so tests can compare it with
        // MainActivity::class.java and the like; it throws if the intent named no component.
        return Class.forName(next!!.component!!.className)
    }

    @Test
    fun openEnablesTheFormsWithTheClockOrAsksForTheDate() {
        val activity = open()
        // All six controls of both forms must be enabled once the date check has passed.
        for (id in listOf(R.id.et_email, R.id.et_password, R.id.btn_login, R.id.et_emailUno, R.id.et_passwordUno, R.id.btn_tv)) {
            assertTrue(activity.findViewById<TextView>(id).isEnabled)
        }
        // The recorded body of the api_date call must mention expires.
        assertTrue(Backend.calls["/api_date"]!!.contains("expires"))

        // Answering message 1 and opening a second activity takes the other branch: a date dialog
        // appears and the login button stays disabled.
        Backend.callable("api_date", """{"message":1}""")
        val wrongDate = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitUntil { dialogTexts().contains("Por favor actualice la fecha y hora de su dispositivo") }
        assertFalse(wrongDate.findViewById<TextView>(R.id.btn_login).isEnabled)
    }

    @Test
    fun aSignedInUserGoesStraightToTheScreenOfTheSavedMode() {
        account("saved@mail.com", "clave")
        // Each pair links a mode string resource to the screen it should open. Every round signs
        // in again and saves the mode under the _32 key. The fresh LoginActivity then skips the
        // form and starts that screen.
        for ((mode, screen) in listOf(R.string._34 to MainActivity::class.java, R.string._33 to LeanbackActivity::class.java)) {
            FirebaseAuth.getInstance().signInWithEmailAndPassword("saved@mail.com", "clave")
            val app = RuntimeEnvironment.getApplication()
            Preferences(app).putString(app.getString(R.string._32), app.getString(mode))
            val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            assertEquals(screen, nextScreen(activity))
        }
    }

    @Test
    fun phoneSignInWelcomesAndOpensTheMainScreen() {
        account("ana@mail.com", "Clave")
        val activity = open()
        activity.type(R.id.et_email, "ana@mail.com", R.id.et_password, "Clave") // a password keeps its case
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        // The welcome dialog's texts must be exactly these three, in this order, with the typed
        // email second.
        waitUntil { dialogTexts() == listOf("Bienvenido", "ana@mail.com", "Actualizar") }
        assertEquals(MainActivity::class.java, nextScreen(activity))
    }

    @Test
    fun phoneSignInTellsEachFault() {
        // Three accounts reach three branches: one with doc = null, one whose doc holds only
        // nombre, and a complete one.
        account("nodoc@mail.com", "clave", doc = null)
        account("noemail@mail.com", "clave", doc = mapOf("nombre" to "x"))
        account("bea@mail.com", "clave")
        val activity = open()
        val email = activity.findViewById<EditText>(R.id.et_email)
        val password = activity.findViewById<EditText>(R.id.et_password)
        // The email-format and empty-password checks set the field errors during the click itself,
        // so they are asserted without waiting.
        activity.type(R.id.et_email, "no-es-email", R.id.et_password, "clave")
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        assertEquals("El email no es válido", email.error)
        activity.type(R.id.et_email, "bea@mail.com", R.id.et_password, "")
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        assertEquals("La contraseña no puede estar vacía", password.error)
        // Each case waits for its own dialog text. An unknown address and an account with no
        // document share the same message, and none of the four cases leaves a current user.
        for ((user, pass, message) in listOf(
            Triple("nadie@mail.com", "clave", "El usuario no existe"),
            Triple("bea@mail.com", "otra", "Contraseña incorrecta"),
            Triple("nodoc@mail.com", "clave", "El usuario no existe"),
            Triple("noemail@mail.com", "clave", "La cuenta que intenta ingresar no existe en el servidor"))) {
            activity.type(R.id.et_email, user, R.id.et_password, pass)
            activity.findViewById<TextView>(R.id.btn_login).performClick()
            waitUntil { dialogTexts().contains(message) }
            assertEquals(null, FirebaseAuth.getInstance().currentUser)
        }
    }

    @Test
    fun tvSignInReadsTheTvFormAndOpensTheTvScreen() {
        account("tele@mail.com", "Clave")
        val activity = open()
        // The TV form uses the Uno fields and btn_tv, and on success leads to LeanbackActivity
        // instead of MainActivity.
        activity.type(R.id.et_emailUno, "tele@mail.com", R.id.et_passwordUno, "Clave")
        activity.findViewById<TextView>(R.id.btn_tv).performClick()
        waitUntil { dialogTexts().contains("Bienvenido") }
        assertEquals(LeanbackActivity::class.java, nextScreen(activity))
    }

    @Test
    fun recoverySendsTheMailOrSaysTheAddressIsUnknown() {
        account("olvido@mail.com", "clave")
        val activity = open()
        val email = activity.findViewById<EditText>(R.id.et_email)
        val link = activity.findViewById<TextView>(R.id.textView)
        email.setText("olvido@mail.com")
        // textView acts as the recovery link and reads the phone form's email field. A known
        // address gets the sent-mail dialog and an unknown one the does-not-exist dialog. A
        // malformed address only gets a field error, checked synchronously.
        link.performClick()
        waitUntil { dialogTexts().contains("Se envió un correo a olvido@mail.com para recuperar la contraseña") }
        email.setText("nadie@mail.com")
        link.performClick()
        waitUntil { dialogTexts().contains("El correo nadie@mail.com no existe") }
        email.setText("mal")
        link.performClick()
        assertEquals("El email no es válido", email.error)
    }

    @Test
    fun eyeIconsShowAndHideEachPassword() {
        val activity = open()
        // Each pair is an eye icon and the field it toggles. The first click makes the password
        // visible and shows pw_ocultar; the second restores the hidden variation and pw_ojo.
        for ((eye, field) in listOf(R.id.iv_password to R.id.et_password, R.id.iv_passwordUno to R.id.et_passwordUno)) {
            val password = activity.findViewById<EditText>(field)
            val icon = activity.findViewById<ImageView>(eye)
            icon.performClick()
            assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.inputType)
            assertEquals(R.drawable.pw_ocultar, shadowOf(icon.drawable).createdFromResId)
            icon.performClick()
            assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, password.inputType)
            assertEquals(R.drawable.pw_ojo, shadowOf(icon.drawable).createdFromResId)
        }
    }

    @Test
    fun backTwiceWithinTwoSecondsLeavesInsteadOfWarningAgain() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The first press shows the exit toast; an immediate second press adds none, so the count
        // stays at 1.
        activity.onBackPressed()
        assertEquals("Presione nuevamente para salir de la app", ShadowToast.getTextOfLatestToast())
        activity.onBackPressed()
        assertEquals(1, ShadowToast.shownToastCount())
        // A second activity idles the main looper for 2100 ms between presses, past the two-second
        // window, so both presses warn and the total count reaches 3.
        val later = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        later.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        later.onBackPressed()
        assertEquals(3, ShadowToast.shownToastCount())
    }

    @Test
    fun codePairingShowsTheCodeThenSignsInTheTv() {
        account("par@mail.com", "clave")
        // The first setCodigo answer carries a pin. Pressing btn_code shows tl_code, and
        // textViewCode later shows that pin.
        Backend.callable("setCodigo", """{"message":0,"pin":"4821"}""")
        val activity = open()
        activity.findViewById<View>(R.id.btn_code).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tl_code).visibility)
        waitUntil { activity.findViewById<TextView>(R.id.textViewCode).text.toString() == "4821" }
        // Swapping the answer to message 4, with credentials and perfil 2, lets the screen sign
        // the TV in; waitUntil(30) gives this step a longer limit than the default.
        Backend.callable("setCodigo", """{"message":4,"email":"par@mail.com","password":"clave","perfil":2}""")
        waitUntil(30) { dialogTexts().contains("Bienvenido") }
        assertEquals(LeanbackActivity::class.java, nextScreen(activity))
    }

    @Test
    fun codePairingShowsEachStatusThenAsksToRetry() {
        val activity = open()
        // Messages 1, 2 and 10 each produce their own dialog text as the answer is swapped between
        // polls.
        Backend.callable("setCodigo", """{"message":1}""")
        activity.findViewById<View>(R.id.btn_code).performClick()
        waitUntil { dialogTexts().contains("Error al generar el código") }
        Backend.callable("setCodigo", """{"message":2}""")
        waitUntil(30) { dialogTexts().contains("El tiempo del código expiro") }
        Backend.callable("setCodigo", """{"message":10}""")
        waitUntil(30) { dialogTexts().contains("Acceso Bloqueado") }
        Backend.callable("setCodigo", """{"message":0,"pin":"1"}""")
        // After a valid pin answer, idling the main looper for two minutes brings the retry
        // question. Its negative button shows tl_phone again and hides tl_code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        waitUntil { dialogTexts().contains("¿Desea volver a intentarlo?") }
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tl_phone).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tl_code).visibility)
    }
}

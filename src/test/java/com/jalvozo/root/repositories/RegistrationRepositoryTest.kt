/*
 * Exercises RegistrationRepository's sign-up and sign-in requests and the raw ApiService against
 * the Backend on port 80. The sign-up test reads the one-time code from what the server prints to
 * standard output, so serverLog wraps only the registration call. It restores System.out even if
 * that call throws. A second test builds its own Retrofit client whose interceptor records
 * outgoing requests for inspection. A third sends a login with a fixed authorization value and
 * expects it to be refused.
 */
package com.jalvozo.root.repositories

import backend.Backend
import com.google.gson.Gson
import com.jalvozo.root.networking.ApiConstants
import com.jalvozo.root.networking.ApiService
import com.jalvozo.root.networking.RetrofitClient
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class RegistrationRepositoryTest {

    @Before
    fun startBackend() = Backend.start(80)

    /**
     * Re-serializes whatever object the call emitted through Gson, so fields can be read by name
     * whatever type the converter produced.
     */
    private fun json(response: Any) = JSONObject(Gson().toJson(response))

    /** Runs [call] and returns what the server printed meanwhile (its stand-in for SMS and mail). */
    private fun serverLog(call: () -> Unit): String {
        val out = System.out
        val captured = ByteArrayOutputStream()
        // Autoflush is on, so each printed line is in the buffer before it is read back.
        System.setOut(PrintStream(captured, true))
        try { call() } finally { System.setOut(out) }
        return captured.toString()
    }

    @Test
    fun signUpWithOtpThenSignIn() {
        val user = "newcomer@example.com"
        var sent = JSONObject()
        val log = serverLog {
            sent = json(RegistrationRepository.requestRegistration("en", "key", user, "Rina Akter", "secret1").blockingFirst())
        }
        assertTrue(sent.getBoolean("success"))
        val userId = sent.getJSONObject("data").getInt("user_id").toString()
        // The pattern names this user and id, so a printed line for any other user cannot match;
        // if nothing matches, the !! fails the test.
        val otp = Regex("one-time code for $user \\(user $userId, sign-up\\): (\\d+)").find(log)!!.groupValues[1]

        // Verification takes a full URL instead of a language code, plus the id from the sign-up
        // answer and the code taken from the log.
        val verified = json(RegistrationRepository.requestOtpVerification(
            "http://localhost/v1/en/registration/submit_otp_login", "PIN_VERIFICATION_TO_NEW_SIGN_UP",
            "key", user, userId, otp, "device-1").blockingFirst())
        assertTrue(verified.getBoolean("success"))
        assertTrue(verified.getJSONObject("data").getString("session_key").isNotEmpty())

        val login = json(RegistrationRepository.requestLogIn("en", "key", "device-1", user, "secret1").blockingFirst())
        assertTrue(login.getBoolean("success"))
        assertEquals("Rina Akter", login.getJSONObject("data").getString("full_name"))
        assertEquals(userId.toInt(), login.getJSONObject("data").getInt("user_id"))
    }

    /** Sign-in, sign-up and a new password send the password in the body, out of the logged address. */
    @Test
    fun passwordsTravelInTheBody() {
        val sent = mutableListOf<Request>()
        // A separate client with the app's base URL whose interceptor records each request before
        // passing it on, so bodies and URLs can be checked after the calls.
        val api = Retrofit.Builder().baseUrl(ApiConstants.BASE_URL)
            .client(OkHttpClient.Builder().addInterceptor { sent += it.request(); it.proceed(it.request()) }.build())
            .addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(ApiService::class.java)
        api.executeLoginRequest("en", "", "1", "key", "device-1", "someone@example.com", "secret1").blockingFirst()
        api.executeRegistrationRequest("en", "", "1", "key", "someone@example.com", "Rina", "secret1").blockingFirst()
        api.executeSetNewPasswordRequest("en", "", "1", "key", "1", "secret1", "someone@example.com", "1234").blockingFirst()
        // Each recorded request becomes two flags: whether the form body contains password=secret1
        // and whether the URL contains secret1. All three must read "true false". The body is
        // copied into an okio Buffer because a RequestBody gives up its content only through
        // writeTo.
        assertEquals(List(3) { "true false" }, sent.map { r ->
            "${Buffer().also { r.body()!!.writeTo(it) }.readUtf8().contains("password=secret1")} ${r.url().toString().contains("secret1")}" })
    }

    @Test
    fun wronglySignedRequestIsRefused() {
        // Uses the app's shared apiService with a fixed 64-character authorization value; the
        // answer must be unsuccessful with error_code 610.
        val answer = json(RetrofitClient.apiService.executeLoginRequest(
            "en", "0".repeat(64), "1", "key", "device-1", "someone@example.com", "secret1").blockingFirst())
        assertFalse(answer.getBoolean("success"))
        assertEquals(610, answer.getInt("error_code"))
    }
}

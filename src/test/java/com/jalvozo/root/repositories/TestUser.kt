package com.jalvozo.root.repositories

import backend.Backend
import com.google.gson.Gson
import io.reactivex.Observable
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

const val KEY = "key"
const val DEVICE = "device-1"

/** A signed-up user of the backend replacement: what the app keeps as USER_ID and SESSION_KEY. */
class TestUser(val login: String, val id: String, val s: String)

/** Starts the backend replacement and signs a new user up with the OTP read from its log. */
fun signUp(): TestUser {
    Backend.start(80)
    val name = "u${System.nanoTime()}@example.com"
    val out = System.out
    val log = ByteArrayOutputStream()
    System.setOut(PrintStream(log, true))
    val id = try {
        ok(RegistrationRepository.requestRegistration("en", KEY, name, "Rina Akter", "secret1")).getJSONObject("data").getInt("user_id").toString()
    } finally { System.setOut(out) }
    val otp = Regex("user $id, sign-up\\): (\\d+)").find(log.toString())!!.groupValues[1]
    val session = ok(RegistrationRepository.requestOtpVerification("http://localhost/v1/en/registration/submit_otp_login",
        "PIN_VERIFICATION_TO_NEW_SIGN_UP", KEY, name, id, otp, DEVICE)).getJSONObject("data").getString("session_key")
    return TestUser(name, id, session)
}

/** The server's answer to a call as the app gets it (Gson's untyped tree), as JSON. */
fun answer(call: Observable<Any>): JSONObject = JSONObject(Gson().toJson(call.blockingFirst()))

/** The answer of a call that must succeed. */
fun ok(call: Observable<Any>): JSONObject = answer(call).also { assertTrue(it.toString(), it.getBoolean("success")) }

fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

/** The "data" list of a successful call. */
fun list(call: Observable<Any>): List<JSONObject> = ok(call).getJSONArray("data").objects()

/** A small file the server takes for a PNG image. */
fun png(): File = File.createTempFile("photo", ".png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13)) }

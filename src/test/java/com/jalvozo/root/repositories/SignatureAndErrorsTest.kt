/*
 * Checks server behaviour the repositories depend on: which fields an upload's signature must
 * cover, and that refused calls leave stored data as it was. The upload test builds the multipart
 * request by hand with GenerateAuthorizationCode, so it controls exactly what the signature
 * includes. The refusal test makes several failing calls with two users, then reads the first
 * user's data to confirm it is unchanged.
 */
package com.jalvozo.root.repositories

import com.jalvozo.root.networking.RetrofitClient
import com.jalvozo.root.utils.GenerateAuthorizationCode
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The server's checks that the repositories rest on; a refused call changes nothing. */
@RunWith(RobolectricTestRunner::class)
class SignatureAndErrorsTest {

    /**
     * Wraps a value as a text/plain multipart part for the signed form fields.
     */
    private fun text(value: String) = RequestBody.create(MediaType.parse("text/plain"), value)

    /** An upload signed with the phone's file path (S11) is refused; one that leaves the file out of the signature is taken. */
    @Test
    fun uploadSignatureMustCoverWhatIsSent() {
        val u = signUp()
        val photo = png()
        // The signature covers the device, session, user and name fields, plus img only when a
        // value is given; the file part sent is the same either way.
        fun upload(img: String?): Int {
            val signed = hashMapOf("device_type" to "1", "device_key" to KEY, "device_id" to DEVICE, "session_key" to u.s, "user_id" to u.id, "full_name" to "Rina")
            img?.let { signed["img"] = it }
            return answer(RetrofitClient.apiService.executeProfileImageUpdateRequest("en", true, text(GenerateAuthorizationCode.generate(signed)),
                text("1"), text(KEY), text(DEVICE), text(u.s), text(u.id), text("Rina"),
                MultipartBody.Part.createFormData("img", photo.name, RequestBody.create(MediaType.parse("image/png"), photo)))).getInt("error_code")
        }
        // Signing the local file path as img gives 610; leaving img out of the signature gives 0.
        assertEquals(listOf(610, 0), listOf(upload(photo.absolutePath), upload(null)))
    }

    @Test
    fun refusedCallsChangeNothing() {
        val u = signUp()
        val other = signUp()
        val p = ProfileDetailsRepository
        fun code(call: io.reactivex.Observable<Any>) = answer(call).getInt("error_code")
        // The session belongs to the other user while the id is this user's; the expected code is
        // 611.
        assertEquals(611, code(p.requestUserDetails("en", KEY, DEVICE, other.s, u.id)))
        // sign-up used secret1, so the current password passed here, "wrong", does not match; the
        // expected code is 607.
        assertEquals(607, code(p.requestProfileDetailsUpdateWithoutImage("en", KEY, DEVICE, u.s, u.id, "Mina", null, null, "secret2", "wrong", null, null)))
        // Tries to set this user's email to the other user's login, which already exists; the
        // expected code is 601.
        assertEquals(601, code(p.requestProfileDetailsUpdateWithoutImage("en", KEY, DEVICE, u.s, u.id, "Mina", other.login, null, null, null, null, null)))
        assertEquals(406, code(ExpatPersonalInfoUpdateRepository.requestExpatContactInfoUpdate("en", KEY, DEVICE, u.s, u.id, "", "",
            "Road 1", "2", "1", "", "", "", "", "yes", null, null, null, null, null, null, null)))
        // After the refused calls the name and email are still those from signUp, and the contact
        // info has no area, so the refused contact update stored nothing.
        val details = ok(p.requestUserDetails("en", KEY, DEVICE, u.s, u.id)).getJSONObject("data")
        assertEquals("Rina Akter ${u.login}", "${details["full_name"]} ${details["email"]}")
        assertFalse(ok(ExpatPersonalInfoUpdateRepository.requestExpatContactInfo("en", KEY, DEVICE, u.s, u.id)).getJSONObject("data").has("area"))
    }
}

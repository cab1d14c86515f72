/*
 * Gson-mapped record holding one favorite entry's passport_office_id as a non-null Int.
 */
package com.jalvozo.root.data.passport_office.favorite_passport_office

import com.google.gson.annotations.SerializedName

data class FavPassportOffice(
    @SerializedName("passport_office_id") val passportOfficeId: Int,
)

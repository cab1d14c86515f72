/*
 * Gson-mapped embassy or mission record with contact details, location and mission names, kept
 * Serializable so an instance can be written out through Java serialization.
 */
package com.jalvozo.root.data.embassies

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * isFavorite and isExpanded are mutable and have no SerializedName, so Gson matches them by field
 * name. latitude and longitude are typed Any? and take whatever JSON value arrives. distance and
 * designation default to null.
 */
data class Embassies(
    @SerializedName("address")
    val address:String?,
    @SerializedName("email")
    val email:String?,
    @SerializedName("id")
    val id:Int,
    @SerializedName("latitude")
    val latitude:Any?,
    @SerializedName("longitude")
    val longitude:Any?,
    @SerializedName("phone_no")
    val phone:String?,
    var isFavorite:Boolean,
    var isExpanded: Boolean,
    @SerializedName("distance")
    val distance:Double? = null,
    @SerializedName("designation")
    val designation:String?=null,
    @SerializedName("mission_name")
    val mission_name:String?,
    @SerializedName("city_name")
    val city_name:String?,
    @SerializedName("country_title")
    val country_title:String?,
    @SerializedName("mission_name_eng")
    val mission_name_eng:String?,
    @SerializedName("mission_name_bng")
    val mission_name_bng:String?,
    @SerializedName("web_address")
    val web_address:String?
) :Serializable

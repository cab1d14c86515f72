/*
 * Carries a person's profile details, each kept as a nullable string that Gson fills from the JSON
 * key named in its annotation. Every field starts as null, so a key missing from the JSON leaves
 * that field null.
 */
package com.jalvozo.home.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implements java.io.Serializable so the object can be written by Java serialization; all its
 * fields are strings, which are serializable too.
 */
class PersonInformation: Serializable {
    @SerializedName("birthCountry")
    var birthCountry: String?=null
    @SerializedName("birthPlace")
    var birthPlace: String?=null
    @SerializedName("dob")
    var dob: String?=null
    @SerializedName("email")
    var email: String?=null
    @SerializedName("fatherName")
    var fatherName: String?=null
    @SerializedName("fullName")
    var fullName: String?=null
    @SerializedName("gender")
    var gender: String?=null
    @SerializedName("height")
    var height: String?=null
    @SerializedName("maritalStatus")
    var maritalStatus: String?=null
    @SerializedName("mobileNo")
    var mobileNo: String?=null
    @SerializedName("motherName")
    var motherName: String?=null
    @SerializedName("nationality")
    var nationality: String?=null
    @SerializedName("nidNo")
    var nidNo: String?=null
    /**
     * Counts such as this one and the number of sons are stored as text, not as numbers.
     */
    @SerializedName("noOfDaughter")
    var noOfDaughter: String?=null
    @SerializedName("noOfSon")
    var noOfSon: String?=null
    @SerializedName("passportExpDate")
    var passportExpDate: String?=null
    @SerializedName("passportIssueDate")
    var passportIssueDate: String?=null
    @SerializedName("passportNo")
    var passportNo: String?=null
    @SerializedName("religion")
    var religion: String?=null
    @SerializedName("spouseName")
    var spouseName: String?=null
    @SerializedName("weight")
    var weight: String?=null
}

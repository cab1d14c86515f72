/*
 * Pairs a passport id with an AuthUser; toString leaves out the password.
 */
package com.jalvozo.root.data.embassies

class EmbassyAuth {
    var passportid: String = ""
    var user:AuthUser = AuthUser()

    override fun toString(): String {
        return "PassportAuth(passportid='$passportid', user=${user.userid}"
    }
}

/*
 * Mutable user id and password pair; both fields start as empty strings.
 */
package com.jalvozo.root.data.embassies

class AuthUser {
    var userid: String = ""
    var password: String = ""
}

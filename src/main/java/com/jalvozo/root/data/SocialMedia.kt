package com.jalvozo.root.data

/**
 * The account a social sign-in returned. All fields start as empty strings and are filled in
 * after construction; the login request sends them as social_media, social_id, full_name and
 * email.
 */
class SocialMedia {
    var social_media: String = ""
    var social_id: String = ""
    var full_name: String = ""
    var email: String = ""
}

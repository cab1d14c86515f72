/*
 * A Gson TypeToken that captures OnBoardingResponse for deserialization.
 */
package com.elmelin.jalvozo.splash_screen

import com.jalvozo.signup_signin.data.onboarding.OnBoardingResponse
import com.google.gson.reflect.TypeToken

class OnBoardingResponseType : TypeToken<OnBoardingResponse>()

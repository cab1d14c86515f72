package com.jalvozo.root.module_navigation

import android.content.Context
import android.content.Intent

/**
 * Every target is named by an action string rather than a class, so renaming or moving an activity
 * does not break the build. Each string must match an intent-filter action with the default
 * category, declared by a component in this package, or startActivity finds nothing to launch.
 */
object Actions {

    fun navigateToGenderSelectionActivity(
        context: Context
    ): Intent =
        Intent("com.jalvozo.skill_country.ui.activities.gender.GenderSelectionActivity")
            .setPackage(context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) //Clear the activities after this one
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK) // Start in a new task, clearing the existing one

    fun navigateToSelectSkillsActivity(
        context: Context
    ): Intent =
        Intent("com.jalvozo.skill_country.ui.activities.select_skills.SelectSkillsActivity")
            .setPackage(context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) //Clear the activities after this one
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK) // Start in a new task, clearing the existing one

    fun navigateToSelectCountriesActivity(context: Context): Intent =
        Intent("com.jalvozo.skill_country.ui.activities.select_countries.SelectCountriesActivity")
            .setPackage(context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) //Clear the activities after this one
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK) // Start in a new task, clearing the existing one

    fun navigateToHomeActivity(
        context: Context
    ): Intent =
        Intent("com.jalvozo.home.ui.activities.home.HomeActivity")
            .setPackage(context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) //Clear the activities after this one
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK) // Start in a new task, clearing the existing one

    fun navigateToNewHomeActivity(
        context: Context
    ): Intent =
        Intent("com.jalvozo.home.ui.activities.home.NewHomeActivity")
            .setPackage(context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) //Clear the activities after this one
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK) // Start in a new task, clearing the existing one

    fun navigateToOnBoardingSliderActivity(context: Context): Intent =
        Intent("com.jalvozo.signup_signin.ui.onboarding.OnBoardingSliderActivity")
            .setPackage(context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) //Clear the activities after this one
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK) // Start in a new task, clearing the existing one

    fun navigateToSignInActivity(context: Context): Intent =
        Intent("com.jalvozo.signup_signin.ui.signin.SignInActivity")
            .setPackage(context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) //Clear the activities after this one
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK) // Start in a new task, clearing the existing one


    /**
     * Intents without flags stack on the current task, keeping earlier screens for Back. A caller
     * starting one from a non-Activity context must add FLAG_ACTIVITY_NEW_TASK itself.
     */
    fun navigateToApplicationHomePageActivity(context: Context): Intent =
        Intent("com.jalvozo.bmet_form.ui.activities.home_page.ApplicationHomePageActivity").setPackage(context.packageName)


    fun navigateToPinVerificationActivity(context: Context): Intent =
        Intent("com.jalvozo.signup_signin.ui.otp.PinVerificationActivity").setPackage(context.packageName)


    fun navigateToViewInWebViewActivity(
        context: Context,
        nType: String,
        title: String,
        url: String
    ): Intent {
        // The receiving activity must read these exact extra keys: url travels under "nPath" and
        // title under "nTitle".
        return Intent("com.jalvozo.signup_signin.ui.privacy_policy.ViewInWebViewActivity").setPackage(context.packageName)
            .putExtra("nType", nType).putExtra("nTitle", title).putExtra("nPath", url)
    }


    fun navigateToDocumentWalletActivity(
        context: Context
    ): Intent {
        return Intent("com.jalvozo.document_wallet.ui.activities.DocumentWalletActivity").setPackage(context.packageName)
    }

    fun navigateToRegistrationSuccessActivity(
        context: Context
    ): Intent {
        return Intent("com.jalvozo.signup_signin.ui.reg_done.RegistrationSuccessActivity").setPackage(context.packageName)
    }

    fun navigateToAgencyListActivity(
        context: Context
    ): Intent {
        return Intent("com.jalvozo.home.ui.activities.agency.AgencyListActivity").setPackage(context.packageName)
    }

    fun navigateToTrainingCenterListActivity(
        context: Context
    ): Intent {
        return Intent("com.jalvozo.home.ui.activities.training_centre.TrainingCentreListActivity").setPackage(context.packageName)
    }


    fun navigateToMedicalCenterListActivity(
        context: Context
    ): Intent {
        return Intent("com.jalvozo.home.ui.activities.medical_centre.MedicalCentreActivity").setPackage(context.packageName)
    }

    fun navigateToPassportOfficeListActivity(
        context: Context
    ): Intent {
        return Intent("com.jalvozo.home.ui.activities.passport_office.PassportOfficeListActivity").setPackage(context.packageName)
    }

    fun navigateToDemoOfficeListActivity(
        context: Context
    ): Intent {
        return Intent("com.jalvozo.home.ui.activities.demo_office.DemoOfficeListActivity").setPackage(context.packageName)
    }


}

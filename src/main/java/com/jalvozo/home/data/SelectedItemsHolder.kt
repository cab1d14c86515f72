/*
 * Keeps the chosen jobs and countries in process-wide mutable lists that any caller can read,
 * change or replace; nothing here clears them.
 */
package com.jalvozo.home.data

import com.jalvozo.home.data.selected_skills_country.ExpatDesiredCountry
import com.jalvozo.home.data.selected_skills_country.ExpatDesiredJob
import com.jalvozo.root.data.desired_country.DesiredCountry
import com.jalvozo.root.data.desired_job.DesiredJob

object SelectedItemsHolder {
    var selectedJobs: MutableList<ExpatDesiredJob> = mutableListOf()
    var selectedCountries: MutableList<ExpatDesiredCountry> = mutableListOf()

    /**
     * The same kind of selection, typed with the root package's models.
     */
    var mSelectedJobs: MutableList<DesiredJob> = mutableListOf()
    var mSelectedCountries: MutableList<DesiredCountry> = mutableListOf()
}

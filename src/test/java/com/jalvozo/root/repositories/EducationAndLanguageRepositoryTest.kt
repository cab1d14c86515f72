/*
 * Walks through the education and language form steps. It picks values by position from the
 * repository's lookup lists, saves entries built from them through
 * ExpatPersonalInfoUpdateRepository and reads them back.
 */
package com.jalvozo.root.repositories

import com.jalvozo.root.data.expat_education.Education
import com.jalvozo.root.data.expat_language.Language
import com.jalvozo.root.repositories.EducationAndLanguageRepository as R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EducationAndLanguageRepositoryTest {

    /** The education and language steps: pick from the lists, add the user's entries, get them back. */
    @Test
    fun listsFeedTheEntriesThatAreStored() {
        val u = signUp()
        // The picks depend on the server's list order: the fourth degree, the first board, subject
        // and institute, the second language and the third skill level.
        val level = list(R.requestEducationDegreeList("en", KEY, DEVICE, u.s, u.id))[3].getString("degree_name")
        val board = list(R.requestEducationBoardList("en", KEY, DEVICE, u.s, u.id))[0].getString("board_name")
        val subject = list(R.requestEducationSubjectList("en", KEY, DEVICE, u.s, u.id))[0].getString("subject_name")
        val institute = list(R.requestEducationInstituteList("en", KEY, DEVICE, u.s, u.id))[0].getString("institute_name")
        val language = list(R.requestLanguageList("en", KEY, DEVICE, u.s, u.id))[1].getString("title")
        val skill = list(R.requestLanguageSkillLevelList("en", KEY, DEVICE, u.s, u.id))[2].getString("skill_name")
        // Pins the picked names, so a change in list order shows up here rather than in the
        // read-back.
        assertEquals("Dhaka Science Dhaka College English", "$board $subject $institute $language")

        // Education is built positionally; 4.5 and 2010 come back as result and passing_year.
        ok(ExpatPersonalInfoUpdateRepository.requestExpatEducationInfoUpdate("en", KEY, DEVICE, u.s, u.id,
            listOf(Education(level, board, 4.5, institute, 2010, subject, false))))
        val education = list(ExpatPersonalInfoUpdateRepository.requestExpatEducationInfo("en", KEY, DEVICE, u.s, u.id))
        // getInt on passing_year also accepts a numeric string, so either form passes.
        assertEquals("$level 4.5 2010", education.joinToString { "${it["degree_name"]} ${it["result"]} ${it.getInt("passing_year")}" })

        // The picked language and skill ("English", "Fluent") form the first entry; the second
        // argument comes back as oral_skill.
        ok(ExpatPersonalInfoUpdateRepository.requestExpatLanguageInfoUpdate("en", KEY, DEVICE, u.s, u.id,
            listOf(Language(language, skill, "Basic"), Language("Arabic", "Basic", "Basic"))))
        val languages = list(ExpatPersonalInfoUpdateRepository.requestExpatLanguageInfo("en", KEY, DEVICE, u.s, u.id))
        assertEquals("English Fluent, Arabic Basic", languages.joinToString { "${it["language_name"]} ${it["oral_skill"]}" })
    }
}

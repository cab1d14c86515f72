/*
 * Process-wide mutable store for the language and skill-level lists, which start empty until
 * assigned.
 */
package com.jalvozo.root.data.language

object LanguageInfoHolder {
    var languageList: MutableList<LanguageData> = mutableListOf()
    var languageSkillLevelList: MutableList<LanguageLevelData> = mutableListOf()
}

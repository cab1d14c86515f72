/*
 * Keeps four education lookup lists in one process-wide singleton; each starts empty and, being a
 * read-only List var, changes only when a whole new list is assigned.
 */
package com.jalvozo.root.data.education

object EducationInfoHolder {
    var educationSubjectList: List<EducationSubjectData> = ArrayList()
    var educationBoardList: List<EducationBoardData> = ArrayList()
    var educationInstituteList: List<EducationInstituteData> = ArrayList()
    var educationDegreeList: List<EducationDegreeData> = ArrayList()
}

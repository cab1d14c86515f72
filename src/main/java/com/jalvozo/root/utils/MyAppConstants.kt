/*
 * Holds the app's fixed ids and strings: task option ids, item ids, search item types, BMET form
 * step ids, push type ids, notification settings and task status values. Numbers repeat across
 * groups (12 is both an item id and a BMET step id), so an id means something only within its
 * group.
 */
package com.jalvozo.root.utils

object MyAppConstants {

    //TASK
    const val OPTION_ID_START_APPLICATION = 1
    const val OPTION_ID_JOB_SEARCH = 2
    const val OPTION_ID_DESTINATION_REPORTING = 3
    const val OPTION_ID_AGENCIES = 4
    const val OPTION_ID_MEDICAL_CENTERS = 5
    const val OPTION_ID_PASSPORT_OFFICES = 6
    const val OPTION_ID_TRAINING_CENTERS = 7
    const val OPTION_ID_DEMO_OFFICES = 8
    const val OPTION_ID_EMBASSIES = 9
    const val OPTION_ID_MONEY_TRANSFER = 10
    const val OPTION_ID_AGENCY_FEES = 11
    const val OPTION_ID_COUNTRY_REGULATIONS = 12
    const val OPTION_ID_DOCUMENT_CHECKLIST = 13


    /**
     * Item ids cover 1 to 12, but 10 and 12 are declared below 11, so declaration order is not
     * numeric order.
     */
    const val ITEM_ID_START_YOUR_APPLICATION = 1
    const val ITEM_ID_FEES_AND_REGULATIONS = 2
    const val ITEM_ID_TRAINING_CENTER = 3
    const val ITEM_ID_PASSPORT_OFFICE = 4
    const val ITEM_ID_SELECT_AGENCY = 5
    const val ITEM_ID_MEDICAL_CENTER = 6
    const val ITEM_ID_JOB_SEARCH = 7
    const val ITEM_ID_MONEY_TRANSFER = 8
    const val ITEM_ID_DOCUMENT_WALLET = 9
    const val ITEM_ID_DESTINATION_REPORTING = 11

    const val ITEM_ID_DEMO_OFFICE = 10
    const val ITEM_ID_EMBASSY = 12

    const val MASTER_SEARCH_ITEM_TYPE_TASK = "TASK"
    const val MASTER_SEARCH_ITEM_TYPE_BMET_STEP = "BMET_STEP"

    //BMET form steps
    const val ITEM_ID_BMET_FORM_PERSONAL_INFO = 12
    /**
     * BMET step ids run 12 to 18; documents is 13 and family is 14, the reverse of their
     * declaration order.
     */
    const val ITEM_ID_BMET_FORM_FAMILY_INFO = 14
    const val ITEM_ID_BMET_FORM_DOCUMENTS_INFO = 13
    const val ITEM_ID_BMET_FORM_CONTACT_INFO = 15
    const val ITEM_ID_BMET_FORM_EDUCATION_INFO = 16
    const val ITEM_ID_BMET_FORM_LANGUAGE_INFO = 17
    const val ITEM_ID_BMET_FORM_PAYMENT_INFO = 18

    /**
     * Push type ids take the 20 to 25 range, above every task, item and BMET id declared here.
     */
    const val PUSH_TYPE_ID_BULLETINS = 20
    const val PUSH_TYPE_ID_AGENCY = 21
    const val PUSH_TYPE_ID_PASSPORT_OFFICE = 22
    const val PUSH_TYPE_ID_TRAINING_CENTER = 23
    const val PUSH_TYPE_ID_MEDICAL_CENTER = 24
    const val PUSH_TYPE_ID_DEMO_OFFICE = 25

    /**
     * A notification posted with a fixed id replaces any earlier one shown under that same id.
     */
    const val NOTIFICATION_CHANNEL_ID = "AMI_PROBASHI_NOTIFICATION_CHANNEL"
    const val NOTIFICATION_ID = 5

    //TASK STATUS
    const val TASK_STATUS_IN_PROGRESS = "IN_PROGRESS"
    const val TASK_STATUS_COMPLETED = "COMPLETED"
}

/*
 * Shared keys, format patterns and numeric codes that the rest of the app reads by name; as
 * interface fields each is implicitly public, static and final. Numeric values repeat across
 * groups, for example 2 is UPDATE, REJECT, SUPERVISOR and STOCK_ITEM_ADD, so a code only has
 * meaning against members of its own group.
 */
package com.jalvozo.root.data;

public interface Constant {

    String MY_TARGET = "my_targets";
    String SUB_TARGET = "subordinate_targets";
    String ALL_TARGET = "all_targets";

    String SOLD_OUT = "sold_out";
    String BOOKED = "book";

    /**
     * Uses 24-hour HH, while ACTIVITY_TIME_FORMAT uses 12-hour hh with the a marker, so a server
     * time of 14:30 displays as 02:30 PM.
     */
    String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    String SERVER_TIME_FORMAT_WO_SEC = "yyyy-MM-dd HH:mm";

    String SERVER_ONLY_DATE_FORMAT = "yyyy-MM-dd";

    String ACTIVITY_DATE_FORMAT = "EEE, MMM dd, yyyy";

    String ACTIVITY_DATE_FORMAT_W_W = "MMM dd, yyyy";

    String ACTIVITY_TIME_FORMAT = "hh:mm a";

    String ATTENDANCE_TIME_FORMAT = "MMM dd, yyyy hh:mm a";

    String SERVER_ATTENDANCE_DATE_FORMAT = "dd MMMM, yyyy";

    /**
     * Differs from SERVER_ATTENDANCE_DATE_FORMAT only by the missing space after the comma, so
     * text written with one pattern does not match the other.
     */
    String SERVER_ATTENDANCE_DATE_FORMAT_NEW = "dd MMMM,yyyy";

    /**
     * Packs month, day, hour and minute into eight digits with no year or seconds, so month 7, day
     * 3 at 14:05 formats as 07031405.
     */
    String CHECKIN_ALARM_TIME_FORMAT = "MMddHHmm";

    //Location Receiver Event Types
    int INITIAL_LOCATION = -222;
    int CHECKIN_LOCATION = -223;
    int OFFICE_IN_LOCATION = -224;
    int OFFICE_OUT_LOCATION = -225;

    int CHECK_IN_ALARM = 300;

    int OFFICE_IN_ALARM = 200;

    int OFFICE_IN_ALARM_ID = -1;

    String PAGE = "page";

    /**
     * Permissions Keys
     */
    int VIEW = 1;
    /**
     * Together with VIEW these are distinct powers of two, so they can be OR-ed without collision,
     * e.g. VIEW | DELETE gives 5 and all three give 7.
     */
    int UPDATE = 2;
    int DELETE = 4;

    String EMPLOYEE_ID = "employee_id";

    String SUPERVISOR_ID = "supervisor_id";
    String DEVICE_KEY = "device_key";

    int REJECT = 2;
    int ACCEPT = 1;
    int CANCEL = 3;

    int COMMENT_OTHER = 1;
    int COMMENT_MYSELF = 2;

    int STOCK_ITEM_ADD = 2;
    int STOCK_ITEM_REMOVE = 3;

    /**
     * Target id keys
     */

    String START_DATE = "START_DATE";
    String END_DATE = "END_DATE";
    String TARGET_VALUE = "TARGET_VALUE";

    /**
     * To Do update id keys
     */

    String TASK_TITLE = "TASK_TITLE";
    String TASK_DESCRIPTION = "TASK_DESCRIPTION";
    String TASK_DUE_DATE = "TASK_DUE_DATE";

    /**
     * Attendance IDs
     */
    int CHECKIN = 1;
    int CHECKOUT = 3;
    int CANCEL_TAG_VALUE = 6;
    int CHECKIN_TAG_VALUE = 3;
    int CHECKOUT_TAG_VALUE = 4;
    int DELETE_TAG_VALUE = 7;
    int ATTENDANCE_APPROVAL = 26;
    int SUPERVISOR_ADD_REQ_APPROVAL = 6;

    int CHECKIN_STAT = 3;
    int CHECKOUT_STAT = 4;
    int CANCEL_STAT = 6;

    int DEVICE_TYPE = 1;

    int MYSELF = 1;
    int SUPERVISOR = 2;
    String CUSTOMER = "CUSTOMER";

    String CATEGORY = "CAT";

    String DATE_TIME = "DATE_TIME";

    String LOCATION = "LOCATION";

    String LINK = "LINK";

    String NOTE = "NOTE";


    int NETWORK_ADD_NEW_CUSTOMER = 11;
    int NETWORK_ADD_NEW_NETWORK = 51;
    int NETWORK_ADD_NEW_PERSON = 50;

    int DELETE_FILE = 40;

    /**
     * Kept as strings rather than ints, so a numeric range check has to parse them first.
     */
    String AGE_MAX = "150";
    String AGE_MIN = "0";

    String LIMIT = "limit";

    /**
     * Company Sold Out Status
     */
    String IS_SOLD_OUT = "1";
    /**
     * Sold-out flags are the strings "1" and "0", compared as text rather than as numbers.
     */
    String IS_NOT_SOLD_OUT = "0";

    /**
     * Cart Utility
     */
    int CART_UPDATE = -1;
    int CART_DELETE_ALL = -2;
    int ORDER_UPDATE = -5;

    /**
     * device type for login
     */
    String DEVICE_TYPE_PARAMS = "device_type";

    /**
     * Social login authentication
     */

    String FB_TAG = "facebook";
    String GOOGLE_TAG = "google";
    String LINKEDIN_TAG = "linkedin";

    /**
     * Office in out
     */
    int OFFICE_IN = 101;
    int OFFICE_OUT = 202;

    /**
     * Achievement Id key
     */
    String ACHIEVEMENT = "ACHIEVEMENT";

    int FORCE_UPDATE_INTERVAL = 10800; // 60*60*3
}

/*
 * Collects the program's fixed strings in one place: full endpoint addresses of the server
 * service, short snake_case names such as out_pass, the SharedPreferences file name and its keys,
 * a token key, key names such as staff_id, and one timeout in milliseconds. Every member is
 * static, so callers read the values through the class and never create an instance.
 * Shared_preference reads SHARED_PREFERENCES and the login keys from here, so changing one of
 * those strings changes which stored entry the app reads and leaves values saved under the old
 * string unread.
 */
package com.lanronia.periit.utils;

public class AppConstants {

    // server api

   public static final String ARREAR = "https://app.college.example/app_service/students_corner/arrear_details.php";
   /**
    * ARREAR through COMMUNICATION, together with MARK, DICIPLINARY and ADDSUPPORT, share one
    * sub-path of the service, while the other endpoints sit one level higher. Each constant holds
    * a complete address rather than a path to be joined to a base.
    */
   public static final String ATTANDANCE = "https://app.college.example/app_service/students_corner/attendance_cal.php";
   public static final String TESTADVISORY = "https://app.college.example/app_service/students_corner/test_cal.php";
   public static final String FEESDUES = "https://app.college.example/app_service/students_corner/student_fee.php";
   public static final String SUPPORT = "https://app.college.example/app_service/students_corner/support.php";
   public static final String COMMUNICATION = "https://app.college.example/app_service/students_corner/student_comm.php";
   public static final String STUDENTATTENDENCE = "https://app.college.example/app_service/students.php";
   public static final String FACULTYACTIVITYREPORT = "https://app.college.example/app_service/faculty_activity.php";
   public static final String FACULTYACTIVITYPROCESS = "https://app.college.example/app_service/faculty_activity_process.php";
   /**
    * Unlike the neighbouring constants, these five hold bare snake_case names rather than
    * addresses.
    */
   public static final String OUTPASSCHECK = "out_pass";
   public static final String ANNA_UNIV = "anna_univ";
   public static final String PLACEMENTDATA = "placement_data";
   public static final String HOSTELREGULAR = "hostel_regular";
   public static final String PLACEMENTDATAEVENTS = "placement_data_events";

   /**
    * Login, OTP sending and device verification each have their own constant here. Like the
    * others, each carries the whole address, so moving the service means editing every one of
    * these strings.
    */
   public static final String LOGIN = "https://app.college.example/app_service/login_test.php";
   public static final String SENDOTP = "https://app.college.example/app_service/send_otp.php";
   public static final String VERIFYDEVICE = "https://app.college.example/app_service/verify_device.php";
   public static final String DBINSERT = "https://app.college.example/app_service/db_insert.php";
   public static final String HOSTELATTENDENCE = "https://app.college.example/app_service/hostel_att.php";
   public static final String HOSTELSTUDENTATTENDENCE = "https://app.college.example/app_service/hostel_students.php";
   public static final String HOSTELATTENDENCESTAY = "https://app.college.example/app_service/hostel_att_stay.php";
   public static final String EVENTINFO = "https://app.college.example/app_service/event_info.php";
   public static final String EVENTROUNDINFO = "https://app.college.example/app_service/event_round_info.php";
   public static final String RFIDINFO = "https://app.college.example/app_service/rfid_info.php";
   public static final String ADVISORYLIST = "https://app.college.example/app_service/advisorlist.php";
   public static final String STUDENTSLIST = "https://app.college.example/app_service/students_list.php";
   public static final String ASSIGNMENTSUBJECTMASTER = "https://app.college.example/app_service/ass_master.php";
   public static final String DBASSIGNMENTINSERT = "https://app.college.example/app_service/db_assignment_update.php";
   public static final String ASSIGNMENTCLASSSTUDENTLIST = "https://app.college.example/app_service/ass_class_list.php";
   public static final String ATTENDENCECLASSPERIODS = "https://app.college.example/app_service/class.php";
   public static final String ASSIGNMENTDETAILUPLOAD = "https://app.college.example/app_service/ass_create.php";
   public static final String MARK = "https://app.college.example/app_service/students_corner/marks.php";
   public static final String BUSATTENDENCE = "https://app.college.example/app_service/bus_att.php";
   public static final String STUDENTBUSATTENDENCE = "https://app.college.example/app_service/bus_students.php";
   public static final String DICIPLINARY = "https://app.college.example/app_service/students_corner/student_disp.php" ;
   public static final String TESTSUBJECTMASTER = "https://app.college.example/app_service/test_master.php";
   public static final String ASSESSMENTLIST = "https://app.college.example/app_service/assessmentlist.php";
   public static final String ADDSUPPORT = "https://app.college.example/app_service/students_corner/add_support.php";
   public static final String CHANGEPASSWORD = "https://app.college.example/app_service/change_pass.php";
   public static final String OTPSUCCESS = "https://app.college.example/app_service/otp_success.php";
   /**
    * ENTERNEWPASSWORD holds exactly the same string as CHANGEPASSWORD, so both names lead to the
    * same endpoint, and editing one does not change the other.
    */
   public static final String ENTERNEWPASSWORD = "https://app.college.example/app_service/change_pass.php";
   public static final String ISSUEOUTPASS = "https://app.college.example/app_service/issue_outpass.php";
   public static final String FINESUBMIT = "https://app.college.example/app_service/fineprocess.php";
   public static final String STUDENTOUTPASSLIST = "https://app.college.example/app_service/students_outpass.php";
   public static final String UPDATEOUTPASS = "https://app.college.example/app_service/update_outpass.php";
   /**
    * OLD_ATTENDANCE, RESULT and MARKRESULTS are bare names like OUTPASSCHECK above, not addresses.
    */
   public static final String OLD_ATTENDANCE = "old_attendance";
   public static final String RESULT = "result";
   public static final String MARKRESULTS="mark_results";
   public static final String PLACEMENTEVENTS = "https://app.college.example/app_service/placement_events.php";
   public static final String PLACEMENTRESULT = "https://app.college.example/app_service/placement_result.php";
   public static final String PLACEMENTATTENDENCE = "https://app.college.example/app_service/placement_att.php";
   public static final String PLACEMENT = "https://app.college.example/app_service/placement.php";

    //shared preference keys
    public static final String SHARED_PREFERENCES = "sh_preference";
    /**
     * These keys name entries in the file named by SHARED_PREFERENCES. Shared_preference uses
     * USERREMEMBER, PASSWORDREMEMBER, SAVELOGIN, USERTYPE, USER, PASSWORD, PASSWORD_CHECK and
     * STAFFID, one value each, but does not read STUDENTID.
     */
    public static final String USERREMEMBER="user_remember";
    public static final String PASSWORDREMEMBER="password_remember";
    public static final String SAVELOGIN="savelogin";
    public static final String USERTYPE="user_type";
    public static final String USER="user";
    public static final String PASSWORD="password";
    public static final String PASSWORD_CHECK="password_check";
    public static final String STUDENTID="student_id";
    /**
     * STAFFID and STAFF_ID below both equal staff_id, so within the same store they address the
     * same entry.
     */
    public static final String STAFFID="staff_id";

    //FIREBASE TOKEN

    public static final String FIREBASE_TOKEN = "firebase token";

    /**
     * The product is computed in int arithmetic, 5 * 60 * 1000 = 300000, which fits within int
     * range before it is widened to long.
     */
    public static final long DISCONNECT_TIMEOUT = 5 * 60 * 1000; // 5 min = 5 * 60 * 1000 ms


    /**
     * MACID through DISIPLINE are key names given as plain snake_case strings.
     */
    public static final String MACID = "mac_id";
    public static final String STAFF_NAME = "staff_name";
    public static final String STAFF_ID = "staff_id";
    public static final String PHOTO_URL = "photo_url";
    public static final String EXAMID = "exam_id";
    public static final String CLASS_ID = "class_id";
    public static final String SUBJECT_ID = "sub_id";
    public static final String APPNO = "app_no";
    public static final String STUDNAME = "student_name";
    public static final String SUBJECT_NAME = "sub_name";
    public static final String EXAMNAME = "exam_name";
    public static final String FCMID = "fcm_id";
    public static final String EVENT_ID = "event_id";
    public static String AMOUNT = "amount";
    public static final String CLASS_NAME = "class_name";
    public static final String BITMAP = "bitmap";
    public static String DISIPLINE="disipline";

}

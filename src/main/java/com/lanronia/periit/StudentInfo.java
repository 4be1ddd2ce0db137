/*
 * Eight string fields assigned directly by callers; no constructor or methods.
 */
package com.lanronia.periit;

class StudentInfo {
    String class_id, staff_id, stud_id, user_type,valid_date_from,valid_date_to,valid_time_from,valid_time_to;
}

/*
 * Twelve string fields set directly by callers; no constructor or methods.
 */
package com.lanronia.periit;

class StudentAssignment {
    String class_id, topic_id, stud_id, sub_id, day_id, ass_times,
            staff_id, stud_appln_no, ass_date, stud_mark, stud_status,ass_creation_date;
}

/*
 * Holds twelve string fields per student and sorts by the annauniv_regno field through compareTo.
 */
package com.lanronia.periit;

class StudentDetail implements Comparable<StudentDetail> {
    String student_id, student_name, applicationnumber, annauniv_regno, rollno, classid, gender, stud_status,
            roll_out_reason,fees_due,roll_out_allowed,batch;

    /**
     * Plain String comparison of annauniv_regno, so order is character by character: "10" sorts
     * before "9"; a null annauniv_regno on either side throws NullPointerException.
     */
    @Override
    public int compareTo(StudentDetail o) {
        return this.annauniv_regno.compareTo(o.annauniv_regno);
    }

    /**
     * batch comes seventh, after classid, unlike its place in the field list.
     */
    StudentDetail(String student_id, String student_name, String applicationnumber, String annauniv_regno,
                  String rollno, String classid,String batch, String gender, String stud_status,String roll_out_reason,String fees_due,
                  String roll_out_allowed) {
        this.student_id = student_id;
        this.student_name = student_name;
        this.applicationnumber = applicationnumber;
        this.annauniv_regno = annauniv_regno;
        this.rollno = rollno;
        this.classid = classid;
        this.batch = batch;
        this.gender = gender;
        this.stud_status = stud_status;
        this.roll_out_reason=roll_out_reason;
        this.fees_due=fees_due;
        this.roll_out_allowed=roll_out_allowed;
    }
}

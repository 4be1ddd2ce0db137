/*
 * Text fields for one student's details, plus a bus attendance status.
 */
package com.lanronia.periit;

class BusStudent {
    String student_id, student_name, applicationnumber, annauniv_regno, rollno, classid, batch, gender, class_name;
    /**
     * Starts as "1", the value BusStaffActivity's toggles treat as present.
     */
    String bus_att_status = "1";

    BusStudent(String student_id, String student_name, String applicationnumber, String annauniv_regno, String rollno, String classid, String batch, String gender, String class_name) {
        this.student_id = student_id;
        this.student_name = student_name;
        this.applicationnumber = applicationnumber;
        this.annauniv_regno = annauniv_regno;
        this.rollno = rollno;
        this.classid = classid;
        this.batch = batch;
        this.gender = gender;
        this.class_name = class_name;
    }
}

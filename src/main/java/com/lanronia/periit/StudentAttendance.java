/*
 * Holds twelve string fields, filled by the full constructor or assigned one by one after the
 * empty one.
 */
package com.lanronia.periit;

class StudentAttendance {
    String  stud_status, class_hour, staff_id, class_id,class_date ,sub_id,select_subject,stud_id,stud_degree,batch_id,stud_appln_no,feesDue;
/**
 * Leaves all fields null.
 */
StudentAttendance(){

    }
   /**
    * Argument order differs from the field declaration: batch_id first, feesDue last; callers must
    * follow this list, not the fields.
    */
   StudentAttendance(String batch_id, String sub_id, String select_subject, String class_id,String class_date, String stud_status,
                     String staff_id, String stud_id,String stud_degree ,String class_hour,String stud_appln_no,String feesDue) {

        this.batch_id= batch_id;
        this.sub_id= sub_id;
        this.select_subject=select_subject;
        this.class_id= class_id;
        this.class_date= class_date;
        this.stud_status= stud_status;
        this.staff_id= staff_id;
        this.stud_id= stud_id;
       this.stud_degree= stud_degree;
        this.class_hour= class_hour;
       this. stud_appln_no= stud_appln_no;
       this. feesDue= feesDue;
    }
}

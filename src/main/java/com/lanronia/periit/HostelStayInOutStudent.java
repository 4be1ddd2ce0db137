/*
 * Holds one student parsed by HostelStayInOutAdapter. hostel_att_status starts at "1", so the Out
 * toggle is checked at first. The row toggles change it to "0" or "1", and HostelStayInOut copies
 * it into each submitted record.
 */
package com.lanronia.periit;

class HostelStayInOutStudent{
    String student_id;
    String student_name;
    String applicationnumber;
    String annauniv_regno;
    String rollno;
    String classid;
    String gender;
    String class_name;
    String hostel_att_status = "1";
    String hostel_room_no;
    HostelStayInOutStudent(String studentId, String studentName, String applicationNumber, String annaunivRegno, String rollNo, String classId,String genderValue, String className,String hostelRoomNo){
        student_id = studentId;
        student_name = studentName;
        applicationnumber = applicationNumber;
        annauniv_regno = annaunivRegno;
        rollno = rollNo;
        classid = classId;
        gender = genderValue;
        class_name = className;
        hostel_room_no=hostelRoomNo;
    }
}

/*
 * Holds a subject and staff pair with a type string. Instances sort by subject_id in plain string
 * order, so "10" comes before "9". compareTo throws NullPointerException if either subject_id is
 * null.
 */
package com.lanronia.periit;

class HoursDetail implements Comparable<HoursDetail>{
    String subject_id;
    String subject_name;
    String staff_id;
    String staff_name;
    String type;
    @Override
    public int compareTo(HoursDetail another) {
        return this.subject_id.compareTo(another.subject_id);
    }

    HoursDetail(String subjectId, String subjectName, String staffId, String staffName, String hourType){
        subject_id = subjectId;
        subject_name = subjectName;
        staff_id = staffId;
        staff_name = staffName;
        type = hourType;
    }
}

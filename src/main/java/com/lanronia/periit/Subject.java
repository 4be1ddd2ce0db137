/*
 * Holds five string fields, all set by one constructor whose parameters follow the declaration
 * order.
 */
package com.lanronia.periit;

class Subject {
    String class_name,subject_name,subject_type,class_id,subject_id;
Subject(String class_name, String subject_name, String subject_type, String class_id, String subject_id){
    this.class_name=class_name;
    this.subject_name=subject_name;
    this.subject_type=subject_type;
    this.class_id= class_id;
    this.subject_id= subject_id;
}
}

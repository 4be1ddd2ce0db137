/*
 * Holds an exam's id and name, both set by the constructor.
 */
package com.lanronia.periit;

class Exams {
    String exam_id;

    String exam_name;
    Exams(String exam_id,String exam_name){
        this.exam_id = exam_id;
        this.exam_name = exam_name;
    }

}

/*
 * The same id and name pair as Exams, set through its constructor.
 */
package com.lanronia.periit;

class ExamsCAT {
    String exam_id;

    String exam_name;
    ExamsCAT(String exam_id, String exam_name){
        this.exam_id = exam_id;
        this.exam_name = exam_name;
    }

}

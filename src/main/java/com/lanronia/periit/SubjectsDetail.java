/*
 * Holds six string fields set by one constructor; parameters follow the declaration order, from
 * subject_id through regulation, with no checks on their values.
 */
package com.lanronia.periit;

class SubjectsDetail {
    String subject_id, subject_name,subject_code, paper_type,subject_credit,regulation;
        SubjectsDetail(String subject_id, String subject_name, String subject_code, String paper_type, String subject_credit, String regulation) {
        this.subject_id = subject_id;
        this.subject_name = subject_name;
        this.subject_code = subject_code;
        this.paper_type = paper_type;
        this.subject_credit = subject_credit;
        this.regulation=regulation;
    }
}

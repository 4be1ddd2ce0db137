/*
 * Plain package-private holder of twelve string fields named like those of
 * AssessmentActivity.Assessment, with no behaviour.
 */
package com.lanronia.periit;

class Assignment {

    String topic_id;
    String sub_id;
    String sub_name;
    String class_id;
    String class_name;
    String staff_id;
    String unit_no;
    String ass_topic;
    String ass_date;
    String ass_submission_date;
    String test_topic;
    String test_date;
}

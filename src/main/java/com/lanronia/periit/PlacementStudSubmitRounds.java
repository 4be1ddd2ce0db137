/*
 * Holds one student's round-submission fields, with attendance status starting as "NC".
 */
package com.lanronia.periit;

class PlacementStudSubmitRounds
{
    String placement_att_status;
    String staff_id;
    String event_id;
    String stud_id;
   String rounds_no;
    String total_rounds;
    PlacementStudSubmitRounds()
    {
        placement_att_status="NC";
    }
}

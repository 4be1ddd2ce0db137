/*
 * Holds a bus staff member's id, name and attendance status, defaulting to "1".
 */
package com.lanronia.periit;

class BusStaff {
    String staff_name;
    String staff_id;
    String bus_att_status = "1";
    BusStaff(String staff_id,String staff_name) {
        this.staff_id=staff_id;
        this.staff_name=staff_name;

    }
}

/*
 * Holds one date's attendance entry: ten per-hour strings in order, the date, a status, an
 * attendance percentage and an int class_hour, all set at once by the constructor. The static
 * atta_collection_arr lets one list of these entries be shared across the app. It has no
 * initializer here, so it is null until some code assigns a list to it.
 */
package com.lanronia.periit.utils;

import java.util.ArrayList;

public class AttandanceCalendarCollection {

    public static ArrayList<AttandanceCalendarCollection> atta_collection_arr;

    public int class_hour;
    public String first_h = "";
    public String second_h = "";
    public String third_h = "";
    public String fourth_h = "";
    public String fiveth_h = "";
    public String sixth_h = "";
    public String seventh_h = "";
    public String eighth_h = "";
    public String nineth_h = "";
    public String tenth_h = "";
    public String date = "";
    public String status = "";
    public String att_percentage = "";

    /**
     * The argument fifth_h is stored in the field fiveth_h. The empty-string defaults are always
     * overwritten, so passing null leaves that field null.
     */
    public AttandanceCalendarCollection(String first_h,String second_h,String third_h,String fourth_h,String fifth_h,String sixth_h,String seventh_h,String eighth_h,String  nineth_h,String  tenth_h,String date,String status,String att_percentage,int class_hour) {
        this.first_h = first_h;
        this.second_h = second_h;
        this.third_h = third_h;
        this.fourth_h = fourth_h;
        this.fiveth_h = fifth_h;
        this.sixth_h = sixth_h;
        this.seventh_h = seventh_h;
        this.eighth_h = eighth_h;
        this.nineth_h = nineth_h;
        this.tenth_h = tenth_h;
        this.date = date;
        this.status = status;
        this.att_percentage = att_percentage;
        this.class_hour = class_hour;
    }
}

/*
 * Holds one date's test entry with status and mark strings, plus a static list, null until
 * assigned, for sharing such entries.
 */
package com.lanronia.periit.utils;

import java.util.ArrayList;

public class TestCalendarCollection {

    public String date = "";

    public String status = "";
    public String mark = "";
    public static ArrayList<TestCalendarCollection> test_collection_arr;

    public TestCalendarCollection(String date, String status,String mark) {
        this.date = date;
        this.status = status;
        this.mark = mark;
    }
}

/*
 * Holds one row of the IP address table: the numeric row id, a priority id and an IP or URL
 * string, with public fields and matching getters and setters.
 */
package com.lanronia.periit.Handler;

public class PriorityIPAddress {

    public int _id;
    public String _priority_id;
    public String _priority_ip_url;


    public PriorityIPAddress() {

    }

    public PriorityIPAddress(int id, String priority_id, String priority_ip_url) {
        this._id = id;
        this._priority_id = priority_id;
        this._priority_ip_url = priority_ip_url;
    }

    /**
     * Used for rows not yet stored: _id keeps its default of 0 until the database assigns one.
     */
    public PriorityIPAddress( String priority_id, String priority_ip_url) {
        this._priority_id = priority_id;
        this._priority_ip_url = priority_ip_url;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_priority_id() {
        return _priority_id;
    }

    public void set_priority_id(String _priority_id) {
        this._priority_id = _priority_id;
    }

    public String get_priority_ip_url() {
        return _priority_ip_url;
    }

    public void set_priority_ip_url(String _priority_ip_url) {
        this._priority_ip_url = _priority_ip_url;
    }
}

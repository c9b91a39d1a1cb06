/*
 * Holds one announcement record as five string values, each read and written through a getter and
 * setter pair that stores and returns the value unchanged. Nothing is set on construction, so each
 * getter returns null until its setter runs.
 */
package com.renralin.privilegemore.Utils.Model;

public class GetAnnounce {


    private String detail;
    private String time_ago;
    private String only_date;
    private String only_day;
    /**
     * Every field is a String, so any date or time kept here stays in whatever text form it was
     * given.
     */
    private String create_time;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTime_ago() {
        return time_ago;
    }

    public void setTime_ago(String time_ago) {
        this.time_ago = time_ago;
    }

    public String getOnly_date() {
        return only_date;
    }

    public void setOnly_date(String only_date) {
        this.only_date = only_date;
    }

    public String getOnly_day() {
        return only_day;
    }

    public void setOnly_day(String only_day) {
        this.only_day = only_day;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}

/*
 * Carries one model record as five public string fields, with getter and setter pairs that read
 * and write them directly, without checks or conversion.
 */
package com.renralin.privilegemore.Utils.Model;

public class GetModel {


    // ใช้ เหมือน key ของ json ที่ parse มา
    public String model_id;
    public String model_name_th;
    public String model_name_eng;
    public String model_description;
    /**
     * Because the fields are public, code may read or assign them without the accessors, and both
     * ways see the same value; trade_in is kept as text, not as a number or flag.
     */
    public String trade_in;


    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getModel_name_th() {
        return model_name_th;
    }

    public void setModel_name_th(String model_name_th) {
        this.model_name_th = model_name_th;
    }

    public String getModel_name_eng() {
        return model_name_eng;
    }

    public void setModel_name_eng(String model_name_eng) {
        this.model_name_eng = model_name_eng;
    }

    public String getModel_description() {
        return model_description;
    }

    public void setModel_description(String model_description) {
        this.model_description = model_description;
    }

    public String getTrade_in() {
        return trade_in;
    }

    public void setTrade_in(String trade_in) {
        this.trade_in = trade_in;
    }
}

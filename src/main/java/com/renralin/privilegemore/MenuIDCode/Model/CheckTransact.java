/*
 * Holds one transaction record as 29 plain String properties, each with a getter and setter that
 * read or replace the field directly. Nothing is validated, converted or derived here: dates,
 * times, codes, statuses and image values all stay as text, so any parsing or formatting happens
 * in the code that fills or reads the object. The snake_case property names are kept exactly as
 * spelled, so any code that matches values to these properties by name must use the same
 * spellings.
 */
package com.renralin.privilegemore.MenuIDCode.Model;

/**
 * Every field starts as null and stays null until its setter is called, so any getter may return
 * null for a record that was only partly filled.
 */
public class CheckTransact {
    /**
     * The customer_* fields are independent strings; setting one never changes another, and
     * nothing ties customer_id to customer_number, so an id compared as a number must be parsed by
     * the caller.
     */
    private String transaction_id;
    private String customer_id;
    private String customer_number;
    private String customer_name;
    private String customer_phone;
    /**
     * sms_code and trans_code are stored exactly as given, with no length or format rule enforced
     * by this class.
     */
    private String sms_code;
    private String trans_code;
    /**
     * create_date, create_time, only_date, only_day and time_ago are five separate strings; none
     * is computed from another, so whoever fills the object must keep them consistent with each
     * other.
     */
    private String create_date;
    private String create_time;
    private String id_card;
    private String body_number;
    private String campaign_id;
    private String campaign_name;
    private String friend_name;
    /**
     * trans_type and transaction_type are distinct fields with no link between them; changing one
     * leaves the other as it was.
     */
    private String trans_type;
    private String trade_in;
    private String transaction_type;
    private String time_ago;
    /**
     * status holds whatever text it is given; the class defines no set of allowed values.
     */
    private String status;
    private String only_date;
    private String only_day;
    /**
     * The image fields are plain strings; this class loads, checks or resolves nothing from them.
     */
    private String id_card_image;
    private String book_image;
    private String friend_id_card_img;
    private String friend_book_img;
    private String tp_id_card_img;
    private String tp_relation_img;
    /**
     * transfer_name and transfer_status are set independently of status, so one record can carry
     * different values in each.
     */
    private String transfer_name;
    private String transfer_status;

    /**
     * Every accessor pair below follows this pattern: the getter returns the field as stored and
     * the setter overwrites it, null included.
     */
    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getCustomer_number() {
        return customer_number;
    }

    public void setCustomer_number(String customer_number) {
        this.customer_number = customer_number;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_phone() {
        return customer_phone;
    }

    public void setCustomer_phone(String customer_phone) {
        this.customer_phone = customer_phone;
    }

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    public String getTrans_code() {
        return trans_code;
    }

    public void setTrans_code(String trans_code) {
        this.trans_code = trans_code;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public String getBody_number() {
        return body_number;
    }

    public void setBody_number(String body_number) {
        this.body_number = body_number;
    }

    public String getCampaign_id() {
        return campaign_id;
    }

    public void setCampaign_id(String campaign_id) {
        this.campaign_id = campaign_id;
    }

    public String getCampaign_name() {
        return campaign_name;
    }

    public void setCampaign_name(String campaign_name) {
        this.campaign_name = campaign_name;
    }

    public String getFriend_name() {
        return friend_name;
    }

    public void setFriend_name(String friend_name) {
        this.friend_name = friend_name;
    }

    public String getTrans_type() {
        return trans_type;
    }

    public void setTrans_type(String trans_type) {
        this.trans_type = trans_type;
    }

    public String getTrade_in() {
        return trade_in;
    }

    public void setTrade_in(String trade_in) {
        this.trade_in = trade_in;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }

    public String getTime_ago() {
        return time_ago;
    }

    public void setTime_ago(String time_ago) {
        this.time_ago = time_ago;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getId_card_image() {
        return id_card_image;
    }

    public void setId_card_image(String id_card_image) {
        this.id_card_image = id_card_image;
    }

    public String getBook_image() {
        return book_image;
    }

    public void setBook_image(String book_image) {
        this.book_image = book_image;
    }

    public String getFriend_id_card_img() {
        return friend_id_card_img;
    }

    public void setFriend_id_card_img(String friend_id_card_img) {
        this.friend_id_card_img = friend_id_card_img;
    }

    public String getFriend_book_img() {
        return friend_book_img;
    }

    public void setFriend_book_img(String friend_book_img) {
        this.friend_book_img = friend_book_img;
    }

    public String getTp_id_card_img() {
        return tp_id_card_img;
    }

    public void setTp_id_card_img(String tp_id_card_img) {
        this.tp_id_card_img = tp_id_card_img;
    }

    public String getTp_relation_img() {
        return tp_relation_img;
    }

    public void setTp_relation_img(String tp_relation_img) {
        this.tp_relation_img = tp_relation_img;
    }

    public String getTransfer_name() {
        return transfer_name;
    }

    public void setTransfer_name(String transfer_name) {
        this.transfer_name = transfer_name;
    }

    public String getTransfer_status() {
        return transfer_status;
    }

    public void setTransfer_status(String transfer_status) {
        this.transfer_status = transfer_status;
    }
}

/*
 * Carries thirteen String fields, all prefixed friend_: an id, a name, a phone, an ID card number
 * and a body number, image and selfie image values for each of those two numbers, a code, a car
 * brand and two scan-type values. Each field has a getter and a setter that read or write it
 * directly, with no checks or conversion. The class only holds values between whatever code fills
 * it and whatever code reads it.
 */
package com.renralin.privilegemore.MenuDetail.Model;

public class GetFriendCode {

    /**
     * Every field starts as null and stays null until its setter is called, so readers must handle
     * null for any value that was not supplied.
     */
    private String friend_id;
    private String friend_name;
    private String friend_phone;
    /**
     * This is stored apart from friend_idcard_img and friend_id_card_selfie_img; setting one does
     * not touch the others.
     */
    private String friend_idcard;
    private String friend_bodynumber;
    /**
     * The image fields are plain strings; this class does not check or load whatever they refer
     * to.
     */
    private String friend_idcard_img;
    private String friend_bodynumber_img;
    private String friend_code;
    private String friend_car_brand;
    /**
     * friend_scan_type and friend_scan_other_type are independent; nothing in this class links or
     * checks one against the other.
     */
    private String friend_scan_type;
    private String friend_scan_other_type;
    private String friend_id_card_selfie_img;
    private String friend_bodynumber_selfie_img;

    public String getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(String friend_id) {
        this.friend_id = friend_id;
    }

    public String getFriend_name() {
        return friend_name;
    }

    public void setFriend_name(String friend_name) {
        this.friend_name = friend_name;
    }

    public String getFriend_phone() {
        return friend_phone;
    }

    public void setFriend_phone(String friend_phone) {
        this.friend_phone = friend_phone;
    }

    public String getFriend_idcard() {
        return friend_idcard;
    }

    public void setFriend_idcard(String friend_idcard) {
        this.friend_idcard = friend_idcard;
    }

    public String getFriend_bodynumber() {
        return friend_bodynumber;
    }

    public void setFriend_bodynumber(String friend_bodynumber) {
        this.friend_bodynumber = friend_bodynumber;
    }

    public String getFriend_idcard_img() {
        return friend_idcard_img;
    }

    public void setFriend_idcard_img(String friend_idcard_img) {
        this.friend_idcard_img = friend_idcard_img;
    }

    public String getFriend_bodynumber_img() {
        return friend_bodynumber_img;
    }

    public void setFriend_bodynumber_img(String friend_bodynumber_img) {
        this.friend_bodynumber_img = friend_bodynumber_img;
    }

    public String getFriend_code() {
        return friend_code;
    }

    public void setFriend_code(String friend_code) {
        this.friend_code = friend_code;
    }

    public String getFriend_car_brand() {
        return friend_car_brand;
    }

    public void setFriend_car_brand(String friend_car_brand) {
        this.friend_car_brand = friend_car_brand;
    }

    public String getFriend_scan_type() {
        return friend_scan_type;
    }

    public void setFriend_scan_type(String friend_scan_type) {
        this.friend_scan_type = friend_scan_type;
    }

    public String getFriend_scan_other_type() {
        return friend_scan_other_type;
    }

    public void setFriend_scan_other_type(String friend_scan_other_type) {
        this.friend_scan_other_type = friend_scan_other_type;
    }

    public String getFriend_id_card_selfie_img() {
        return friend_id_card_selfie_img;
    }

    /**
     * Pairs with getFriend_id_card_selfie_img; both use the friend_id_card_selfie_img field, even
     * though this setter's name spells it idcard.
     */
    public void setFriend_idcard_selfie_img(String friend_id_card_selfie_img) {
        this.friend_id_card_selfie_img = friend_id_card_selfie_img;
    }

    public String getFriend_bodynumber_selfie_img() {
        return friend_bodynumber_selfie_img;
    }

    public void setFriend_bodynumber_selfie_img(String friend_bodynumber_selfie_img) {
        this.friend_bodynumber_selfie_img = friend_bodynumber_selfie_img;
    }
}

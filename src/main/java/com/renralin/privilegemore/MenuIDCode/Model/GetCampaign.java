/*
 * Holds one campaign's data as seven String properties with plain getters and setters, so the
 * object only carries values between callers and applies no rules of its own.
 */
package com.renralin.privilegemore.MenuIDCode.Model;

public class GetCampaign {
    private String campaign_image;
    private String campaign_description;
    private String campaign_name;
    private String campaign_id;
    /**
     * campaign_percent and campaign_full are text, not numbers; a caller needing a numeric value
     * must parse it and handle null or non-numeric text itself.
     */
    private String campaign_percent;
    private String campaign_full;
    /**
     * model_id is stored beside campaign_id with no check linking the two.
     */
    private String model_id;

    public String getCampaign_image() {
        return campaign_image;
    }

    public void setCampaign_image(String campaign_image) {
        this.campaign_image = campaign_image;
    }

    public String getCampaign_description() {
        return campaign_description;
    }

    public void setCampaign_description(String campaign_description) {
        this.campaign_description = campaign_description;
    }

    public String getCampaign_name() {
        return campaign_name;
    }

    public void setCampaign_name(String campaign_name) {
        this.campaign_name = campaign_name;
    }

    public String getCampaign_id() {
        return campaign_id;
    }

    public void setCampaign_id(String campaign_id) {
        this.campaign_id = campaign_id;
    }

    public String getCampaign_percent() {
        return campaign_percent;
    }

    public void setCampaign_percent(String campaign_percent) {
        this.campaign_percent = campaign_percent;
    }

    public String getCampaign_full() {
        return campaign_full;
    }

    public void setCampaign_full(String campaign_full) {
        this.campaign_full = campaign_full;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }
}

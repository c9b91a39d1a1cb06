/*
 * Pairs a sup_campaign_id with its description as two String properties; both start null and the
 * setters store values unchanged.
 */
package com.renralin.privilegemore.MenuIDCode.Model;

public class GetSupCampaign {
    private String sup_campaign_id;
    private String sup_campaign_description;

    public String getSup_campaign_id() {
        return sup_campaign_id;
    }

    public void setSup_campaign_id(String sup_campaign_id) {
        this.sup_campaign_id = sup_campaign_id;
    }

    public String getSup_campaign_description() {
        return sup_campaign_description;
    }

    public void setSup_campaign_description(String sup_campaign_description) {
        this.sup_campaign_description = sup_campaign_description;
    }
}

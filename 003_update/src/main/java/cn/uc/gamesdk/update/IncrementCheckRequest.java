/*
 * Carries the three strings sent as the data of an update.increment.check request. Each field is
 * set separately, and toRequestData adds all three to the base object.
 */
package cn.uc.gamesdk.update;

import cn.uc.gamesdk.lib.model.RequestItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of update.increment.check: the current resource, its version and the resource to update to.
 */
public class IncrementCheckRequest extends RequestItem {
    private String currResource;
    private String currResourceVer;
    private String upResource;

    public void setCurrResource(String currResource) {
        this.currResource = currResource;
    }

    public void setCurrResourceVer(String currResourceVer) {
        this.currResourceVer = currResourceVer;
    }

    public void setUpResource(String upResource) {
        this.upResource = upResource;
    }

    @Override
    public JSONObject toRequestData() {
        JSONObject data = super.toRequestData();
        try {
            // org.json drops a key when put is given a null value, so a field that was never set
            // is left out of the data.
            data.put("currResource", currResource);
            data.put("currResourceVer", currResourceVer);
            data.put("upResource", upResource);
        } catch (JSONException e) {
            // The exception is only printed, and the object is still returned with whatever keys
            // were already set.
            e.printStackTrace();
        }
        return data;
    }
}

package com.jalvozo.root.data.agency_data;

import com.google.gson.annotations.SerializedName;

/**
 * One recruiting agency. It is a Java bean because callers set the favourite flag as isFavorite,
 * as favorite and through setFavorite(), which Kotlin only maps onto the same field when the
 * accessors are plain Java methods. favorite and isExpanded are not in the JSON and start false.
 * Coordinates are Double, so they can go straight into distance calculations; Gson also accepts
 * them as numeric strings.
 */
public class AgencyData {

    @SerializedName("id")
    private int id;

    @SerializedName("agency_name")
    private String agencyName;

    @SerializedName("address")
    private String address;

    @SerializedName("email")
    private String email;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("web_address")
    private String websiteAddress;

    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    private boolean favorite;

    private boolean isExpanded;

    public int getId() {
        return id;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWebsiteAddress() {
        return websiteAddress;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }
}

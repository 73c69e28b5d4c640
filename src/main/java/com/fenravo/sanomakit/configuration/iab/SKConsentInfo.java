/*
 * Plain holder that Gson fills from the downloaded consent JSON. The SerializedName annotations
 * map the capitalized JSON keys onto these fields.
 */
package com.fenravo.sanomakit.configuration.iab;

import com.google.gson.annotations.SerializedName;

public class SKConsentInfo {

    @SerializedName("CMPPresent")
    private boolean cmpPresent;
    @SerializedName("ConsentString")
    private String consentString;
    @SerializedName("SubjectToGDPR")
    private String subjectToGDPR;
    @SerializedName("ParsedPurposeConsents")
    private String parsedPurposeConsents;
    @SerializedName("ParsedVendorConsents")
    private String parsedVendorConsents;

    public String getConsentString() {
        return consentString;
    }

    public String getParsedPurposeConsents() {
        return parsedPurposeConsents;
    }

    public String getParsedVendorConsents() {
        return parsedVendorConsents;
    }

    public String getSubjectToGDPR() {
        return subjectToGDPR;
    }

    public boolean isCmpPresent() {
        return cmpPresent;
    }

    public void setCmpPresent(boolean cmpPresent) {
        this.cmpPresent = cmpPresent;
    }

    public void setConsentString(String consentString) {
        this.consentString = consentString;
    }

    public void setParsedPurposeConsents(String parsedPurposeConsents) {
        this.parsedPurposeConsents = parsedPurposeConsents;
    }

    public void setParsedVendorConsents(String parsedVendorConsents) {
        this.parsedVendorConsents = parsedVendorConsents;
    }

    public void setSubjectToGDPR(String subjectToGDPR) {
        this.subjectToGDPR = subjectToGDPR;
    }
}

/* Stand-in for the Google Play in-app billing helper's Purchase. */
package com.velverel.VivaMoambique.Billing;

public class Purchase {
    private final String sku;
    private final String developerPayload;

    public Purchase(String sku, String developerPayload) { this.sku = sku; this.developerPayload = developerPayload; }

    public String getSku() { return sku; }

    public String getDeveloperPayload() { return developerPayload; }
}

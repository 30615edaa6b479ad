// Stand-in for the Amazon In-App Purchasing SDK's PurchaseUpdatesResponse (com.amazon.device.iap.model):
// only named by the listener; the stand-in never sends one.
package com.amazon.device.iap.model;

public class PurchaseUpdatesResponse {
}

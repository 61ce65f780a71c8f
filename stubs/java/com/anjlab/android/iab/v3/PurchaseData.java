/* Stand-in for anjlab in-app billing's PurchaseData (outside service: the Play billing service). */
package com.anjlab.android.iab.v3;

public class PurchaseData {

    public String orderId;
    public String productId;
}

/*
 * Describes purchasable in-app products by id, display title and kind, with a fixed top-up list
 * and factory methods for top-ups, one VIP month and unlimited swipes.
 */
package pro.mitaza.takemeout.common.model;

public class TMOProduct {

    public static final TMOProduct[] PRODUCTS = {
            new TMOProduct("4_top_up", "120 TMO FOR £0.50", Managed.MANAGED),
            new TMOProduct("50_top_up", "120 TMO FOR £4.99", Managed.MANAGED),
            new TMOProduct("120_top_up", "120 TMO FOR £9.99", Managed.MANAGED),
            new TMOProduct("250_top_up", "250 TMO FOR £19.99", Managed.MANAGED),
            new TMOProduct("700_top_up", "700 TMO FOR £49.99", Managed.MANAGED),
            new TMOProduct("1500_top_up", "1500 TMO FOR £99.99", Managed.MANAGED)
    };

    private String productId;
    private String title;
    private Managed type;

    public TMOProduct(String productId, String title, Managed type) {
        this.productId = productId;
        this.title = title;
        this.type = type;
    }

    /**
     * Builds the id from the amount and puts the price in the title only. For example,
     * topUp("4.99", "50") gives id "50_top_up" and title "50 TMO FOR £4.99"; price is the first
     * argument.
     */
    public static TMOProduct topUp(String price, String amount){
       return new TMOProduct(amount+"_top_up", amount+" TMO FOR £"+price, Managed.MANAGED);
    }

    public static TMOProduct vipOneMonth(){
        return new TMOProduct("normalvip1month", "VIP ACCOUNT FOR 1 MONTH", Managed.MANAGED);
    }

    /**
     * Public and not final, so unlimitedSwipes() uses whatever value it holds when called.
     */
    public static String unlimitedSwipesId = "unlimited_swipes";

    public static TMOProduct unlimitedSwipes(){
        return new TMOProduct(unlimitedSwipesId, "UNLIMITED SWIPES", Managed.SUBSCRIPTION);
    }

    public String getProductId() {
        return productId;
    }

    /**
     * The two kinds used here: MANAGED for the top-ups and the VIP month, SUBSCRIPTION for
     * unlimited swipes.
     */
    public enum Managed{
        MANAGED, SUBSCRIPTION
    }

}

/*
 * Bundles one group-buying id and its total with the list of BuyingAdds pick-up points. Nothing
 * here is checked or computed.
 */
package com.belvezo.bean;

import java.util.List;

/**
 * A group-buying order's pick-up points, as the cart hands them on (money in fen).
 */
public class ListAdds {

    private String groupBuyingId;
    /**
     * A String of fen here, for example "1999" for 19.99 yuan, not an int as in GroupPickData.
     */
    private String totalPrice;
    private List<BuyingAdds> listDeliverAddress;

    public String getGroupBuyingId() {
        return groupBuyingId;
    }

    public void setGroupBuyingId(String groupBuyingId) {
        this.groupBuyingId = groupBuyingId;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public List<BuyingAdds> getListDeliverAddress() {
        return listDeliverAddress;
    }

    /**
     * The setter is spelled setlistDeliverAddress with a lowercase l, so callers must use that
     * exact name.
     */
    public void setlistDeliverAddress(List<BuyingAdds> listDeliverAddress) {
        this.listDeliverAddress = listDeliverAddress;
    }
}

package com.belvezo.bean;

import java.util.List;

/**
 * A group-buying order as the cart hands it to checkout: the products chosen and the total
 * (in fen).
 */
public class ListData {

    private String groupBuyingId;
    private String totalPrice;
    private List<BuyingData> listProductDto;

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

    public List<BuyingData> getListProductDto() {
        return listProductDto;
    }

    public void setListProductDto(List<BuyingData> listProductDto) {
        this.listProductDto = listProductDto;
    }
}

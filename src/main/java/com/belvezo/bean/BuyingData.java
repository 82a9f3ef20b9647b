/*
 * Serializable record for one line of a purchase. It holds the product picture, quantity, unit
 * price, a stored subtotal, a remark, delivery details and a selection flag, and its getters and
 * setters store and return values as given.
 */
package com.belvezo.bean;

import java.io.Serializable;

public class BuyingData implements Serializable {


    private String buyingId;
    private String deliverAddress;
    private String deliverId;
    private String deliverName;
    private String id;
    /**
     * Quantity and price are ints that default to 0. No check here rejects zero or negative
     * values.
     */
    private int number;
    private String pic;
    private int price;
    private String remark;
    /**
     * Stored, not computed: setting price to 3 and number to 4 leaves subtotalMoney at whatever
     * was last set, not 12.
     */
    private int subtotalMoney;
    private String unit;
    // whether the item is selected by default
    private Boolean checked = false;

    public String getBuyingId() {
        return buyingId;
    }

    /**
     * Returns the Boolean wrapper, which starts as false. After setChecked(null) it returns null,
     * and unboxing that in a boolean context throws NullPointerException.
     */
    public Boolean getChecked() {
        return checked;
    }

    public String getDeliverAddress() {
        return deliverAddress;
    }

    public String getDeliverId() {
        return deliverId;
    }

    public String getDeliverName() {
        return deliverName;
    }

    public String getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public String getPic() {
        return pic;
    }

    public int getPrice() {
        return price;
    }

    public String getRemark() {
        return remark;
    }

    public int getSubtotalMoney() {
        return subtotalMoney;
    }

    public String getUnit() {
        return unit;
    }

    public void setBuyingId(String buyingId) {
        this.buyingId = buyingId;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public void setDeliverAddress(String deliverAddress) {
        this.deliverAddress = deliverAddress;
    }

    public void setDeliverId(String deliverId) {
        this.deliverId = deliverId;
    }

    public void setDeliverName(String deliverName) {
        this.deliverName = deliverName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSubtotalMoney(int subtotalMoney) {
        this.subtotalMoney = subtotalMoney;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}

/*
 * Serializable holder for one delivery address tied to a buying id. It carries a name, address
 * text and coordinates, and its accessors only store and return values.
 */
package com.belvezo.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Changing the fields
 * can then make instances serialized earlier unreadable.
 */
public class BuyingAdds implements Serializable {

    private String buyingId;
    private String deliverAddress;
    private String deliverId;
    /**
     * Primitive doubles default to 0.0 when unset, so an unset coordinate cannot be told apart
     * from a real value of zero.
     */
    private double deliverLat;
    private double deliverLng;
    private String deliverName;
    private String id;

    public String getBuyingId() {
        return buyingId;
    }

    public String getDeliverAddress() {
        return deliverAddress;
    }

    public String getDeliverId() {
        return deliverId;
    }

    public double getDeliverLat() {
        return deliverLat;
    }

    public double getDeliverLng() {
        return deliverLng;
    }

    public String getDeliverName() {
        return deliverName;
    }

    public String getId() {
        return id;
    }

    public void setBuyingId(String buyingId) {
        this.buyingId = buyingId;
    }

    public void setDeliverAddress(String deliverAddress) {
        this.deliverAddress = deliverAddress;
    }

    public void setDeliverId(String deliverId) {
        this.deliverId = deliverId;
    }

    public void setDeliverLat(double deliverLat) {
        this.deliverLat = deliverLat;
    }

    public void setDeliverLng(double deliverLng) {
        this.deliverLng = deliverLng;
    }

    public void setDeliverName(String deliverName) {
        this.deliverName = deliverName;
    }

    public void setId(String id) {
        this.id = id;
    }
}

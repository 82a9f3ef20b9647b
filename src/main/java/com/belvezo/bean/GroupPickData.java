/*
 * Holds the list of group-buying orders from the reply, with one DataBean per order, and each
 * order carries its own products as ListProductDtoBean items. Nothing here computes or checks
 * values. Callers read the fields once the reply is filled in, and any field the reply leaves out
 * stays null, 0 or false.
 */
package com.belvezo.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of /groupbuying/order/mygroupbuying: the user's group-buying orders (money in fen).
 */
public class GroupPickData {

    /**
     * Declared as ArrayList rather than List, so callers get the concrete type. It is null until
     * set.
     */
    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String orderId;
        private String groupBuyingId;
        private String groupName;
        private String orderTime;
        /**
         * Whole fen as an int: 1999 stands for 19.99 yuan, so divide by 100 for display. An int
         * holds at most 2147483647 fen.
         */
        private int totalPrice;
        /**
         * orderState and groupBuyingState are two separate int codes. Both read 0 when unset, so 0
         * can't tell an absent value from a real one.
         */
        private int orderState;
        private int groupBuyingState;
        /**
         * The products of this order, each with its own price in fen and its own checked flag and
         * number.
         */
        private List<ListProductDtoBean> listProductDto;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getGroupBuyingId() {
            return groupBuyingId;
        }

        public void setGroupBuyingId(String groupBuyingId) {
            this.groupBuyingId = groupBuyingId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        public int getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(int totalPrice) {
            this.totalPrice = totalPrice;
        }

        public int getOrderState() {
            return orderState;
        }

        public void setOrderState(int orderState) {
            this.orderState = orderState;
        }

        public int getGroupBuyingState() {
            return groupBuyingState;
        }

        public void setGroupBuyingState(int groupBuyingState) {
            this.groupBuyingState = groupBuyingState;
        }

        public List<ListProductDtoBean> getListProductDto() {
            return listProductDto;
        }

        public void setListProductDto(List<ListProductDtoBean> listProductDto) {
            this.listProductDto = listProductDto;
        }
    }
}

/*
 * Models a group-buying order as a header and a data part. The data part holds ids, names, order
 * and group states as ints, the order time as a string, the total price as an int, and a list of
 * product lines. Each product line carries its own name, unit price, quantity, picture, remark,
 * unit and id. Callers read the header first, then the data part and its list. Every value is
 * stored exactly as set, without checks or derived values.
 */
package com.belvezo.bean;

import java.util.List;

public class PickData {

    private HeaderBean header;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public HeaderBean getHeader() {
        return header;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public static class DataBean {

        /**
         * groupBuyingState and orderState are raw int codes whose meaning this class does not
         * define. When unset, they read as 0.
         */
        private int groupBuyingState;
        private String groupBuyingId;
        private String groupName;
        private String purchaserId;
        private String orderId;
        private int orderState;
        /**
         * deliverType and delivery are typed as Object, so any value can be stored here. A caller
         * must check the runtime type before casting.
         */
        private Object deliverType;
        private Object delivery;
        /**
         * orderTime is kept as a string, not parsed into a date, so any formatting or comparison
         * is left to the caller.
         */
        private String orderTime;
        /**
         * totalPrice is an int and is not computed from the product list here. It may therefore
         * differ from the sum of price times number over listProductDto.
         */
        private int totalPrice;
        /**
         * The list reference is returned and stored as-is, without a copy. It is null until set,
         * so a caller should check for null before iterating.
         */
        private List<ListProductDtoBean> listProductDto;

        public Object getDeliverType() {
            return deliverType;
        }

        public Object getDelivery() {
            return delivery;
        }

        public String getGroupBuyingId() {
            return groupBuyingId;
        }

        public int getGroupBuyingState() {
            return groupBuyingState;
        }

        public String getGroupName() {
            return groupName;
        }

        public List<ListProductDtoBean> getListProductDto() {
            return listProductDto;
        }

        public String getOrderId() {
            return orderId;
        }

        public int getOrderState() {
            return orderState;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public String getPurchaserId() {
            return purchaserId;
        }

        public int getTotalPrice() {
            return totalPrice;
        }

        public void setDeliverType(Object deliverType) {
            this.deliverType = deliverType;
        }

        public void setDelivery(Object delivery) {
            this.delivery = delivery;
        }

        public void setGroupBuyingId(String groupBuyingId) {
            this.groupBuyingId = groupBuyingId;
        }

        public void setGroupBuyingState(int groupBuyingState) {
            this.groupBuyingState = groupBuyingState;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setListProductDto(List<ListProductDtoBean> listProductDto) {
            this.listProductDto = listProductDto;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setOrderState(int orderState) {
            this.orderState = orderState;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        public void setPurchaserId(String purchaserId) {
            this.purchaserId = purchaserId;
        }

        public void setTotalPrice(int totalPrice) {
            this.totalPrice = totalPrice;
        }

        /**
         * One product line in an order. price and number are ints and read as 0 when unset.
         */
        public static class ListProductDtoBean {

            private String name;
            private int price;
            private String pic;
            private int number;
            /**
             * subtotalMoney is an Object, not a number. Unlike price and number, it may hold any
             * type or null, and this class never computes it.
             */
            private Object subtotalMoney;
            private String remark;
            private String unit;
            private String id;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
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

            public Object getSubtotalMoney() {
                return subtotalMoney;
            }

            public String getUnit() {
                return unit;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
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

            public void setSubtotalMoney(Object subtotalMoney) {
                this.subtotalMoney = subtotalMoney;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }
        }
    }

    /**
     * The header carries sys, an int status and a msg string; status reads as 0 when unset.
     */
    public static class HeaderBean {

        private String sys;
        private int status;
        private String msg;

        public String getMsg() {
            return msg;
        }

        public int getStatus() {
            return status;
        }

        public String getSys() {
            return sys;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSys(String sys) {
            this.sys = sys;
        }
    }
}

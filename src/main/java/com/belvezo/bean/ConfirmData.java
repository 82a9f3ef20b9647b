/*
 * Describes a confirmed group-buying order as a header and a data part. The header carries a
 * status, a message, a message code and a system string. The data part holds order and group
 * identifiers, delivery choices, a total price, and two lists: one of delivery addresses and one
 * of ordered products. The outer class, the data part, both list element types and the header all
 * implement Serializable, so the whole tree can go through Java serialization as long as the
 * assigned lists are serializable too. Every accessor only stores or returns the value it is
 * given.
 */
package com.belvezo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * None of these classes declares a serialVersionUID, so Java derives one from each class's shape,
 * and any field change alters it.
 */
public class ConfirmData implements Serializable {


    /**
     * Both parts are null until set, and nothing here requires either one to be present.
     */
    private DataBean data;
    private HeaderBean header;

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

    public static class DataBean implements Serializable {

        /**
         * Many fields here are typed Object, so they accept any value or null. Readers must check
         * the runtime type before casting, since a wrong cast throws ClassCastException.
         */
        private Object buyingType;
        /**
         * The deadline begin and end and the order time are Object, not Date. No date parsing or
         * ordering check happens here, so a begin value after the end value is accepted.
         */
        private Object deadlineBeginTime;
        private Object deadlineEndTime;
        private Object deliverAddress;
        private Object deliverAddressId;
        /**
         * The deliverType and delivery fields are plain strings, and no set of allowed values is
         * enforced here.
         */
        private String deliverType;
        private String delivery;
        /**
         * These coordinates are Object, unlike the double coordinates in ListDeliverAddressBean,
         * so they may be null or hold any numeric or text type.
         */
        private Object deliveryLat;
        private Object deliveryLng;
        private String groupBuyingId;
        /**
         * The groupBuyingState, orderState and payState fields are Object-typed and carry no enum
         * or fixed value set here. Reading them is left to the caller.
         */
        private Object groupBuyingState;
        private Object groupId;
        private String groupName;
        private Object groupPhotoUrl;
        private Object name;
        /**
         * The orderId, groupBuyingId and purchaserId fields are Strings while groupId is Object,
         * so identifier handling differs from field to field.
         */
        private String orderId;
        private Object orderState;
        private Object orderTime;
        private Object payState;
        private String purchaserId;
        /**
         * A primitive int that defaults to 0 and is not recomputed from the product list. It
         * matches the sum of the subtotals only if whoever fills the object keeps them in step:
         * two products with subtotals 5 and 7 give 12 only if setTotalPrice(12) was called.
         */
        private int totalPrice;
        private Object userLat;
        private Object userLng;
        /**
         * Both lists are null until set. Their getters return the stored reference itself, so
         * callers must handle null, and changes to a returned list affect this object.
         */
        private List<ListDeliverAddressBean> listDeliverAddress;
        private List<ListProductDtoBean> listProductDto;

        public Object getBuyingType() {
            return buyingType;
        }

        public Object getDeadlineBeginTime() {
            return deadlineBeginTime;
        }

        public Object getDeadlineEndTime() {
            return deadlineEndTime;
        }

        public Object getDeliverAddress() {
            return deliverAddress;
        }

        public Object getDeliverAddressId() {
            return deliverAddressId;
        }

        public String getDeliverType() {
            return deliverType;
        }

        public String getDelivery() {
            return delivery;
        }

        public Object getDeliveryLat() {
            return deliveryLat;
        }

        public Object getDeliveryLng() {
            return deliveryLng;
        }

        public String getGroupBuyingId() {
            return groupBuyingId;
        }

        public Object getGroupBuyingState() {
            return groupBuyingState;
        }

        public Object getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public Object getGroupPhotoUrl() {
            return groupPhotoUrl;
        }

        public Object getName() {
            return name;
        }

        public String getOrderId() {
            return orderId;
        }

        public Object getOrderState() {
            return orderState;
        }

        public Object getOrderTime() {
            return orderTime;
        }

        public Object getPayState() {
            return payState;
        }

        public String getPurchaserId() {
            return purchaserId;
        }

        public int getTotalPrice() {
            return totalPrice;
        }

        public Object getUserLat() {
            return userLat;
        }

        public Object getUserLng() {
            return userLng;
        }

        public List<ListDeliverAddressBean> getListDeliverAddress() {
            return listDeliverAddress;
        }

        public List<ListProductDtoBean> getListProductDto() {
            return listProductDto;
        }

        public void setBuyingType(Object buyingType) {
            this.buyingType = buyingType;
        }

        public void setDeadlineBeginTime(Object deadlineBeginTime) {
            this.deadlineBeginTime = deadlineBeginTime;
        }

        public void setDeadlineEndTime(Object deadlineEndTime) {
            this.deadlineEndTime = deadlineEndTime;
        }

        public void setDeliverAddress(Object deliverAddress) {
            this.deliverAddress = deliverAddress;
        }

        public void setDeliverAddressId(Object deliverAddressId) {
            this.deliverAddressId = deliverAddressId;
        }

        public void setDeliverType(String deliverType) {
            this.deliverType = deliverType;
        }

        public void setDelivery(String delivery) {
            this.delivery = delivery;
        }

        public void setDeliveryLat(Object deliveryLat) {
            this.deliveryLat = deliveryLat;
        }

        public void setDeliveryLng(Object deliveryLng) {
            this.deliveryLng = deliveryLng;
        }

        public void setGroupBuyingId(String groupBuyingId) {
            this.groupBuyingId = groupBuyingId;
        }

        public void setGroupBuyingState(Object groupBuyingState) {
            this.groupBuyingState = groupBuyingState;
        }

        public void setGroupId(Object groupId) {
            this.groupId = groupId;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setGroupPhotoUrl(Object groupPhotoUrl) {
            this.groupPhotoUrl = groupPhotoUrl;
        }

        public void setName(Object name) {
            this.name = name;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setOrderState(Object orderState) {
            this.orderState = orderState;
        }

        public void setOrderTime(Object orderTime) {
            this.orderTime = orderTime;
        }

        public void setPayState(Object payState) {
            this.payState = payState;
        }

        public void setPurchaserId(String purchaserId) {
            this.purchaserId = purchaserId;
        }

        public void setTotalPrice(int totalPrice) {
            this.totalPrice = totalPrice;
        }

        public void setUserLat(Object userLat) {
            this.userLat = userLat;
        }

        public void setUserLng(Object userLng) {
            this.userLng = userLng;
        }

        public void setListDeliverAddress(List<ListDeliverAddressBean> listDeliverAddress) {
            this.listDeliverAddress = listDeliverAddress;
        }

        public void setListProductDto(List<ListProductDtoBean> listProductDto) {
            this.listProductDto = listProductDto;
        }

        /**
         * One delivery address option with the same fields as BuyingAdds, except that its id is
         * typed Object instead of String.
         */
        public static class ListDeliverAddressBean implements Serializable {

            private String buyingId;
            private String deliverAddress;
            private String deliverId;
            /**
             * These coordinates default to 0.0 when unset.
             */
            private double deliverLat;
            private double deliverLng;
            private String deliverName;
            /**
             * Object-typed, so the id keeps whatever type was set. Comparing it with a String id
             * through equals succeeds only if the stored value is itself an equal String.
             */
            private Object id;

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

            public Object getId() {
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

            public void setId(Object id) {
                this.id = id;
            }
        }

        /**
         * One ordered product with a quantity, a unit price, a stored subtotal, a remark and a
         * picture. Its name and unit fields are Object-typed.
         */
        public static class ListProductDtoBean implements Serializable {

            private String id;
            private Object name;
            /**
             * The number and price fields are ints defaulting to 0, and no check rejects zero or
             * negative values.
             */
            private int number;
            private String pic;
            private int price;
            private String remark;
            /**
             * Stored, not derived: price 3 and number 4 do not make this 12 unless it was set that
             * way.
             */
            private int subtotalMoney;
            private Object unit;

            public String getId() {
                return id;
            }

            public Object getName() {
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

            public int getSubtotalMoney() {
                return subtotalMoney;
            }

            public Object getUnit() {
                return unit;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(Object name) {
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

            public void setSubtotalMoney(int subtotalMoney) {
                this.subtotalMoney = subtotalMoney;
            }

            public void setUnit(Object unit) {
                this.unit = unit;
            }
        }
    }

    /**
     * Header part of the order response. The int status defaults to 0, and msg and msg_cd are null
     * until set. Accessor names follow the field names, so the bean property is "msg_cd".
     */
    public static class HeaderBean implements Serializable {

        private String msg;
        private String msg_cd;
        private int status;
        private String sys;

        public String getMsg() {
            return msg;
        }

        public String getMsg_cd() {
            return msg_cd;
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

        public void setMsg_cd(String msg_cd) {
            this.msg_cd = msg_cd;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSys(String sys) {
            this.sys = sys;
        }
    }
}

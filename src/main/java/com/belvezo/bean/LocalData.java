/*
 * Holds the top-level HeaderBean and a list of DataBean rows, one per sender, each with a name,
 * picture, sent total, distance and group id. Callers check the status before reading the list,
 * which stays null until set.
 */
package com.belvezo.bean;

import java.util.List;

/**
 * Reply of /richman/list: the top red-envelope senders near the user and their groups.
 */
public class LocalData {

    private HeaderBean header;
    private List<DataBean> data;

    public HeaderBean getHeader() {
        return header;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String nickName;
        private String pic;
        /**
         * totalRedEnvelopeAmount and distance are doubles that read 0.0 when unset. No unit
         * conversion happens in this class.
         */
        private double totalRedEnvelopeAmount;
        private double distance;
        /**
         * The sender's group id as a string, null when absent.
         */
        private String groupId;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public double getTotalRedEnvelopeAmount() {
            return totalRedEnvelopeAmount;
        }

        public void setTotalRedEnvelopeAmount(double totalRedEnvelopeAmount) {
            this.totalRedEnvelopeAmount = totalRedEnvelopeAmount;
        }

        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }
}

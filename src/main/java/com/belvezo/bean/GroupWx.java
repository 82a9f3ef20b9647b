/*
 * Maps one on-sale WeChat group to a DataBean with its name, size, texts, pictures and price.
 * There is no header field, so no reply status is kept in this class.
 */
package com.belvezo.bean;

import java.util.List;

/**
 * Reply of /market/wxTeam/{id}: a WeChat group on sale (price in yuan).
 */
public class GroupWx {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String id;
        private String name;
        /**
         * An int count that reads 0 when unset.
         */
        private int memberCnt;
        private String description;
        /**
         * thumbnail is a single picture, while images holds a list. images can be null or empty,
         * so check it before indexing.
         */
        private String thumbnail;
        private List<String> images;
        /**
         * A double in yuan, for example 9.9. Unlike the fen ints of GroupPickData, no division by
         * 100 applies here.
         */
        private double price;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getMemberCnt() {
            return memberCnt;
        }

        public void setMemberCnt(int memberCnt) {
            this.memberCnt = memberCnt;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public List<String> getImages() {
            return images;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }
}

/*
 * Uses the top-level HeaderBean and one DataBean of four strings that together make up a share
 * card. Nothing is built or checked here, so callers get the strings exactly as received.
 */
package com.belvezo.bean;

/**
 * Reply of /weixin/share: the title, text, picture and link of a WeChat share.
 */
public class ShareData {

    private HeaderBean header;
    private DataBean data;

    public HeaderBean getHeader() {
        return header;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * title, desc, img and url are each null when absent, so guard them before handing them to
         * code that expects text.
         */
        private String title;
        private String desc;
        private String img;
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}

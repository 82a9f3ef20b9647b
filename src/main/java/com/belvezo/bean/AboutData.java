/*
 * Holds the reply to the contact-us request: a header and one data object with the address, email,
 * telephone and the latest version.
 */
package com.belvezo.bean;

/**
 * Reply of /home/contactUs: the contact details and the latest app version.
 */
public class AboutData {

    /**
     * Null when the reply has no header.
     */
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

        private String address;
        private String email;
        /**
         * Spelled lastestVersion; when filled by Gson, as HomeActivity does for its reply, the
         * field name must match the JSON key, so a rename breaks the mapping.
         */
        private String lastestVersion;
        private String telephone;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getLastestVersion() {
            return lastestVersion;
        }

        public void setLastestVersion(String lastestVersion) {
            this.lastestVersion = lastestVersion;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }
    }
}

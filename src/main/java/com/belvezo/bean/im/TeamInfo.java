/*
 * Models a response made of a Header and a Data payload describing one team: intro, name, owner
 * id, a qr string, two flags and the list of IMUserDto members. Accessors only store and return
 * fields. getData() returns null until setData runs, so callers must check it before reading the
 * payload.
 */
package com.belvezo.bean.im;

import com.belvezo.bean.common.Header;

import java.util.List;

public class TeamInfo {

    private Data data;
    private Header header;

    /**
     * Static nested class, so a Data can be created and filled without any TeamInfo instance.
     */
    public static class Data {

        private String intro;
        private boolean isDefault;
        private boolean isValidationJoin;
        private String name;
        private String ownerId;
        private String qr;
        private List<IMUserDto> users;

        public String getIntro() {
            return intro;
        }

        public String getName() {
            return name;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public String getQr() {
            return qr;
        }

        /**
         * Returns the stored list itself, which is null until setUsers runs; changes to it are
         * shared with whoever passed it in.
         */
        public List<IMUserDto> getUsers() {
            return users;
        }

        /**
         * isIsDefault with setIsDefault, and isIsValidationJoin with setIsValidationJoin, form
         * bean properties named isDefault and isValidationJoin, keeping "is" in the property name.
         */
        public boolean isIsDefault() {
            return isDefault;
        }

        public boolean isIsValidationJoin() {
            return isValidationJoin;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setIsDefault(boolean isDefault) {
            this.isDefault = isDefault;
        }

        public void setIsValidationJoin(boolean isValidationJoin) {
            this.isValidationJoin = isValidationJoin;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public void setQr(String qr) {
            this.qr = qr;
        }

        public void setUsers(List<IMUserDto> users) {
            this.users = users;
        }
    }

    public Data getData() {
        return data;
    }

    public Header getHeader() {
        return header;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setHeader(Header header) {
        this.header = header;
    }
}

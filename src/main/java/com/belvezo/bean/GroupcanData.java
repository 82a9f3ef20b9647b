/*
 * Carries the group's name, intro and photo along with its member list, where each member is
 * reduced to a photo URL. Like GroupWx it has no header field, so callers only see data.
 */
package com.belvezo.bean;

import java.util.List;

/**
 * Reply of /im/group/getUsers, read by the group intro screen: the group and its members.
 */
public class GroupcanData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String name;
        private String intro;
        private String photoUrl;
        /**
         * One UsersBean per member. It is null when unset, so guard it before iterating.
         */
        private List<UsersBean> users;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public List<UsersBean> getUsers() {
            return users;
        }

        public void setUsers(List<UsersBean> users) {
            this.users = users;
        }

        /**
         * A member holds only a photoUrl, separate from the group's own photoUrl above, so no
         * member name or id can be read here.
         */
        public static class UsersBean {

            private String photoUrl;

            public String getPhotoUrl() {
                return photoUrl;
            }

            public void setPhotoUrl(String photoUrl) {
                this.photoUrl = photoUrl;
            }
        }
    }
}

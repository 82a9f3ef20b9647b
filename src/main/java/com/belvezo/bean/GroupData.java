package com.belvezo.bean;

import com.belvezo.bean.common.Header;

/**
 * Reply of /im/group/join: the group joined. When the group asks for approval, data also
 * holds "validate", which the callers read from the raw JSON.
 */
public class GroupData {

    private Header header;
    private DataBean data;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String groupId;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }
}

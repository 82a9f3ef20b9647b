/*
 * Pairs a nested HeaderBean with a DataBean that holds a message count and a list of MsgListBean
 * entries, each entry carrying ids, content, timing, type, status and an unread marker. Every
 * member is a plain getter or setter with no validation or copying, so the list returned is the
 * same one stored and any field is null or 0 until set.
 */
package com.belvezo.bean.notice;

import java.util.List;

public class MessageData {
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
		 * Set independently of msgList; nothing here derives it from the list's size, so the two
		 * values can differ.
		 */
		private int msgCount;
		private List<MsgListBean> msgList;

		public int getMsgCount() {
			return msgCount;
		}

		public List<MsgListBean> getMsgList() {
			return msgList;
		}

		public void setMsgCount(int msgCount) {
			this.msgCount = msgCount;
		}

		public void setMsgList(List<MsgListBean> msgList) {
			this.msgList = msgList;
		}

		public static class MsgListBean {
			private String accId;
			private String content;
			private String createTime;
			/**
			 * Held in a 32-bit int, so its range ends at 2147483647.
			 */
			private int createTimestamp;
			private String id;
			private int messageType;
			private String params;
			private String status;
			private int unread;
			private String userId;

			public String getAccId() {
				return accId;
			}

			public String getContent() {
				return content;
			}

			public String getCreateTime() {
				return createTime;
			}

			public int getCreateTimestamp() {
				return createTimestamp;
			}

			public String getId() {
				return id;
			}

			public int getMessageType() {
				return messageType;
			}

			public String getParams() {
				return params;
			}

			public String getStatus() {
				return status;
			}

			public int getUnread() {
				return unread;
			}

			public String getUserId() {
				return userId;
			}

			public void setAccId(String accId) {
				this.accId = accId;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public void setCreateTime(String createTime) {
				this.createTime = createTime;
			}

			public void setCreateTimestamp(int createTimestamp) {
				this.createTimestamp = createTimestamp;
			}

			public void setId(String id) {
				this.id = id;
			}

			public void setMessageType(int messageType) {
				this.messageType = messageType;
			}

			public void setParams(String params) {
				this.params = params;
			}

			public void setStatus(String status) {
				this.status = status;
			}

			public void setUnread(int unread) {
				this.unread = unread;
			}

			public void setUserId(String userId) {
				this.userId = userId;
			}
		}
	}

	/**
	 * Declared here and used by the header field, separate from the com.belvezo.bean.HeaderBean
	 * type that KnockData imports; it adds the msg_cd string next to status and sys.
	 */
	public static class HeaderBean {
		private String msg_cd;
		/**
		 * A primitive int, so it reads 0 when the value was never set.
		 */
		private int status;
		private String sys;

		public String getMsg_cd() {
			return msg_cd;
		}

		public int getStatus() {
			return status;
		}

		public String getSys() {
			return sys;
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

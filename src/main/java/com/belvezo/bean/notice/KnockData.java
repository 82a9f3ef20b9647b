/*
 * Pairs a HeaderBean with a nested DataBean that carries an amount, an asker, a knock flag and a
 * message. All access is through plain getters and setters with no checks, so any field stays null
 * until it is set.
 */
package com.belvezo.bean.notice;

import com.belvezo.bean.HeaderBean;

import java.math.BigDecimal;

public class KnockData {
	private HeaderBean header;
	/**
	 * Public, so callers can assign it directly as well as through setData.
	 */
	public DataBean data;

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
		private BigDecimal amount;
		private String asker;
		/**
		 * 是否敲一敲成功
		 */
		private Boolean knock;
		private String msg;


		public BigDecimal getAmount() {
			return amount;
		}

		public String getAsker() {
			return asker;
		}

		/**
		 * Returns the boxed flag, which is null when never set; unboxing it straight to boolean
		 * then throws NullPointerException.
		 */
		public Boolean getKnock() {
			return knock;
		}

		public String getMsg() {
			return msg;
		}

		public void setAmount(BigDecimal amount) {
			this.amount = amount;
		}

		public void setAsker(String asker) {
			this.asker = asker;
		}

		public void setKnock(Boolean knock) {
			this.knock = knock;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
}

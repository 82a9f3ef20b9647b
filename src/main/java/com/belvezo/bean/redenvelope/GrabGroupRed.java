/*
 * Wraps the data returned for grabbing a group red envelope together with a common Header. The
 * nested Data holds the grabbed amount, a best-luck message, a last-one flag, the grabber's
 * nickname and photo, the right answer, answer extensions as ExContent items and a list of
 * RedEnvelopeRecordDto entries. All accessors store and return references unchanged.
 */
package com.belvezo.bean.redenvelope;

import com.belvezo.bean.common.Header;
import com.belvezo.bean.im.ExContent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 抢群聊红包
 *
 */
public class GrabGroupRed {
	private Data data;
	private Header header;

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

	/**
	 * Only this nested type implements Serializable; the enclosing wrapper with its Header does
	 * not.
	 */
	public static class Data implements Serializable {
		private String bestMsg;
		/**
		 * BigDecimal keeps the amount exact in decimal, avoiding binary floating-point rounding.
		 */
		private BigDecimal grabAmount;
		private String grabRed;
		private String grabUrl;
		/**
		 * Boxed, so it is null rather than false when the value was absent.
		 */
		private Boolean lastOne;
		private List<ExContent> listExContent;
		private String nickname;
		private String photoUrl;
		/**
		 * Holds RedEnvelopeRecordDto items, which are themselves Serializable.
		 */
		private List<RedEnvelopeRecordDto> redRecordList;
		private String rightAnswer;

		public String getBestMsg() {
			return bestMsg;
		}

		public BigDecimal getGrabAmount() {
			return grabAmount;
		}

		public String getGrabRed() {
			return grabRed;
		}

		public String getGrabUrl() {
			return grabUrl;
		}

		public Boolean getLastOne() {
			return lastOne;
		}

		public List<ExContent> getListExContent() {
			return listExContent;
		}

		public String getNickname() {
			return nickname;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public List<RedEnvelopeRecordDto> getRedRecordList() {
			return redRecordList;
		}

		public String getRightAnswer() {
			return rightAnswer;
		}

		public void setBestMsg(String bestMsg) {
			this.bestMsg = bestMsg;
		}

		public void setGrabAmount(BigDecimal grabAmount) {
			this.grabAmount = grabAmount;
		}

		public void setGrabRed(String grabRed) {
			this.grabRed = grabRed;
		}

		public void setGrabUrl(String grabUrl) {
			this.grabUrl = grabUrl;
		}

		public void setLastOne(Boolean lastOne) {
			this.lastOne = lastOne;
		}

		public void setListExContent(List<ExContent> listExContent) {
			this.listExContent = listExContent;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setPhotoUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}

		public void setRedRecordList(List<RedEnvelopeRecordDto> redRecordList) {
			this.redRecordList = redRecordList;
		}

		public void setRightAnswer(String rightAnswer) {
			this.rightAnswer = rightAnswer;
		}

	}
}

/*
 * Wraps a group red envelope's details with a common Header. The nested DataBean gathers amounts,
 * group id and name, the question with its answer options, answer state, a best-luck message,
 * links for the code, answer and product, owner and finished flags, the grab records and extension
 * items. Boxed fields such as adv and hasAnswer read null when unset, while primitive flags read
 * false and ints read 0. Accessors hand back the stored objects as they are, with no copying or
 * checks.
 */
package com.belvezo.bean.redenvelope;

import com.belvezo.bean.common.Header;
import com.belvezo.bean.im.ExContent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 有手气最佳，群红包，答案，群id
 *
 */
public class GroupGeneral {
	private DataBean data;
	private Header header;

	public DataBean getData() {
		return data;
	}

	public Header getHeader() {
		return header;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	/**
	 * Serializable, unlike the enclosing wrapper; its List and Map fields serialize only if the
	 * instances assigned to them are Serializable.
	 */
	public static class DataBean implements Serializable {
		/**
		 * 是否有广告
		 */
		private Boolean adv;
		/**
		 * 总金额
		 */
		private BigDecimal amount;
		/**
		 * 答案选项
		 */
		private Map<String, String> answerItem;
		/**
		 * 答案地址
		 */
		private String answerUrl;
		/**
		 * 答案是否错误
		 */
		private boolean answerWrong;
		/**
		 * 最佳提示
		 */
		private String bestMsg;
		/**
		 * 二维码链接
		 */
		private String codeUrl;
		/**
		 * 我抢到的金额(有答案红包)
		 */
		private BigDecimal grabAmount;
		/**
		 * 群id
		 */
		private String groupId;
		/**
		 * 群名称
		 */
		private String groupName;
		/**
		 * 群聊类型
		 */
		private int groupType;
		/**
		 * 是否有答案
		 */
		private Boolean hasAnswer;
		/**
		 * 是否有最佳提示
		 */
		private String hasBest;
		/**
		 * 群红包Id
		 */
		private String id;
		/**
		 * Because the field carries an is prefix, its accessors are isOwner() and
		 * setOwner(boolean), so bean tools see a property named owner.
		 */
		private boolean isOwner;
		/**
		 * 回答扩展
		 */
		private List<ExContent> listExContent;
		/**
		 * 最大金额
		 */
		private BigDecimal maxAmount;
		/**
		 * 昵称
		 */
		private String nickname;
		/**
		 * 头像地址
		 */
		private String photoUrl;
		/**
		 * 商品跟踪地址
		 */
		private String productUrl;
		/**
		 * 群红包问题
		 */
		private String question;
		/**
		 * 是否被抢完
		 */
		private boolean redOver;
		/**
		 * Holds RedEnvelopeRecordDto items; as with the other lists here, it stays null until
		 * setRedRecordList is called.
		 */
		private List<RedEnvelopeRecordDto> redRecordList;
		/**
		 * 群红包性别
		 */
		private int sex;

		public Boolean getAdv() {
			return adv;
		}

		public BigDecimal getAmount() {
			return amount;
		}

		/**
		 * Returns the stored map itself, so changes made by the caller show up in this bean.
		 */
		public Map<String, String> getAnswerItem() {
			return answerItem;
		}

		public String getAnswerUrl() {
			return answerUrl;
		}

		public String getBestMsg() {
			return bestMsg;
		}

		public String getCodeUrl() {
			return codeUrl;
		}

		public BigDecimal getGrabAmount() {
			return grabAmount;
		}

		public String getGroupId() {
			return groupId;
		}

		public String getGroupName() {
			return groupName;
		}

		public int getGroupType() {
			return groupType;
		}

		/**
		 * Boxed, so it can be null; Boolean.TRUE.equals(getHasAnswer()) tests it without risking a
		 * NullPointerException.
		 */
		public Boolean getHasAnswer() {
			return hasAnswer;
		}

		/**
		 * Returns text, not a flag, so callers must compare strings to test it.
		 */
		public String getHasBest() {
			return hasBest;
		}

		public String getId() {
			return id;
		}

		public List<ExContent> getListExContent() {
			return listExContent;
		}

		public BigDecimal getMaxAmount() {
			return maxAmount;
		}

		public String getNickname() {
			return nickname;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public String getProductUrl() {
			return productUrl;
		}

		public String getQuestion() {
			return question;
		}

		/**
		 * Returns the stored list itself, which can be null when no records were set.
		 */
		public List<RedEnvelopeRecordDto> getRedRecordList() {
			return redRecordList;
		}

		/**
		 * An int, so an unset value reads 0.
		 */
		public int getSex() {
			return sex;
		}

		/**
		 * Primitive, so an unset value reads false.
		 */
		public boolean isAnswerWrong() {
			return answerWrong;
		}

		public boolean isOwner() {
			return isOwner;
		}

		public boolean isRedOver() {
			return redOver;
		}

		public void setAdv(Boolean adv) {
			this.adv = adv;
		}

		public void setAmount(BigDecimal amount) {
			this.amount = amount;
		}

		public void setAnswerItem(Map<String, String> answerItem) {
			this.answerItem = answerItem;
		}

		public void setAnswerUrl(String answerUrl) {
			this.answerUrl = answerUrl;
		}

		public void setAnswerWrong(boolean answerWrong) {
			this.answerWrong = answerWrong;
		}

		public void setBestMsg(String bestMsg) {
			this.bestMsg = bestMsg;
		}

		public void setCodeUrl(String codeUrl) {
			this.codeUrl = codeUrl;
		}

		public void setGrabAmount(BigDecimal grabAmount) {
			this.grabAmount = grabAmount;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public void setGroupType(int groupType) {
			this.groupType = groupType;
		}

		public void setHasAnswer(Boolean hasAnswer) {
			this.hasAnswer = hasAnswer;
		}

		public void setHasBest(String hasBest) {
			this.hasBest = hasBest;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setListExContent(List<ExContent> listExContent) {
			this.listExContent = listExContent;
		}

		public void setMaxAmount(BigDecimal maxAmount) {
			this.maxAmount = maxAmount;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setOwner(boolean isOwner) {
			this.isOwner = isOwner;
		}

		public void setPhotoUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}

		public void setProductUrl(String productUrl) {
			this.productUrl = productUrl;
		}

		public void setQuestion(String question) {
			this.question = question;
		}

		public void setRedOver(boolean redOver) {
			this.redOver = redOver;
		}

		public void setRedRecordList(List<RedEnvelopeRecordDto> redRecordList) {
			this.redRecordList = redRecordList;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}
	}

	/**
	 * Separate from the Header type that the header field holds; it carries only status and sys.
	 */
	public static class HeaderBean {
		private int status;
		private String sys;

		public int getStatus() {
			return status;
		}

		public String getSys() {
			return sys;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setSys(String sys) {
			this.sys = sys;
		}
	}
}

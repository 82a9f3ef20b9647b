/*
 * Response wrapper for one group's detail: a Header with status plus a nested Data bean carrying
 * the group's profile, award and amount settings, member lists, images, ExContent items and an
 * ExtBean of two flags. Data is almost entirely plain accessors; the only derived values are
 * getGroupTypeEnum and setGroupTypeEnum, which map the stored Integer groupType to and from
 * GroupTypeEnum, and getHasJoined, which folds the isJoined flag into the hasJoined count.
 */
package com.belvezo.bean.im;

import com.belvezo.bean.common.Header;

import java.math.BigDecimal;
import java.util.List;

public class GroupMangeDto {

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
	 * Fields left out of the source data keep their Java defaults: null for objects and boxed
	 * types, false and 0 for the primitives hasRed, disturb and hasJoined, while isJoined starts
	 * FALSE and hasJoined starts 0.
	 */
	public static class Data {

		/**
		 * Amounts use BigDecimal to keep exact decimal values, while awardMoney and moneyRange
		 * hold text as given.
		 */
		private BigDecimal amount;

		private String awardMoney;

		private String awardShow;
		private String awardTitle;

		private String groupAwardProtocol;
		private String moneyRange;
		private BigDecimal maxAmount;

		private BigDecimal minAmount;

		private String applyId;

		/**
		 * Boxed Boolean, so it can be null as well as true or false; its accessors are named
		 * getDefault and setDefault without the is prefix.
		 */
		private Boolean isDefault;

		private boolean hasRed;

		private String groupId;

		private String intro;

		private Double lat;

		private Double lng;

		private Integer memberCnt;

		private String name;

		private String ownerId;

		private String ownerName;

		private String photoUrl;

		private Integer redCnt;

		private List<ExContent> listExContent;

		private List<GroupImg> groupImgs;

		/**
		 * users and imUsers are separate lists of the same type, each with its own accessors;
		 * nothing here copies one into the other.
		 */
		private List<IMUserDto> users;
		private List<IMUserDto> imUsers;
		private String personalCodeUrl;

		private int disturb;

		/**
		 * Explicitly FALSE rather than null, so getJoined returns FALSE when never set;
		 * getHasJoined reads this flag before hasJoined.
		 */
		private Boolean isJoined = false;

		private int hasJoined = 0;

		private Integer visibleRange;

		private Boolean openAward;

		private Boolean isValidationJoin;

		private String region;

		private String masterId;

		private String qr;


		private ExtBean ext;

		/**
		 * Holds two extra flags, each false when not set.
		 */
		public static class ExtBean {
			private boolean shopRed;
			private boolean wxTeamMarket;

			public boolean isShopRed() {
				return shopRed;
			}

			public boolean isWxTeamMarket() {
				return wxTeamMarket;
			}

			public void setShopRed(boolean shopRed) {
				this.shopRed = shopRed;
			}

			public void setWxTeamMarket(boolean wxTeamMarket) {
				this.wxTeamMarket = wxTeamMarket;
			}
		}

		private String ownNickName;

		private Integer groupType;

		public BigDecimal getAmount() {
			return amount;
		}

		public String getApplyId() {
			return applyId;
		}

		public String getAwardMoney() {
			return awardMoney;
		}

		public String getAwardShow() {
			return awardShow;
		}

		public String getAwardTitle() {
			return awardTitle;
		}

		public Boolean getDefault() {
			return isDefault;
		}

		public int getDisturb() {
			return disturb;
		}

		public ExtBean getExt() {
			return ext;
		}

		public String getGroupAwardProtocol() {
			return groupAwardProtocol;
		}

		public String getGroupId() {
			return groupId;
		}

		public List<GroupImg> getGroupImgs() {
			return groupImgs;
		}

		public Integer getGroupType() {
			return groupType;
		}

		/**
		 * Maps the stored code to the enum: null groupType gives null, 1 gives USER, 2 gives
		 * COMPANY, and any other code such as 3 also gives null through valueOf's default branch,
		 * so callers must handle null in two cases.
		 */
		public GroupTypeEnum getGroupTypeEnum() {
			if(groupType==null){
				return null;
			}
			// Unboxing groupType to int picks the enum's own valueOf(int) rather than the built-in
			// valueOf(String).
			return GroupTypeEnum.valueOf(groupType);
		}

		/**
		 * Returns 1 whenever isJoined is TRUE, otherwise the stored hasJoined: isJoined TRUE with
		 * hasJoined 0 gives 1, while isJoined FALSE or null with hasJoined 2 gives 2. setHasJoined
		 * alone cannot change the result while isJoined is TRUE.
		 */
		public int getHasJoined() {
			// Boolean.TRUE.equals handles a null isJoined without unboxing, so it cannot throw.
			return Boolean.TRUE.equals(isJoined) ? 1 : hasJoined;
		}

		public List<IMUserDto> getImUsers() {
			return imUsers;
		}

		public String getIntro() {
			return intro;
		}

		public Boolean getJoined() {
			return isJoined;
		}

		public Double getLat() {
			return lat;
		}

		public List<ExContent> getListExContent() {
			return listExContent;
		}

		public Double getLng() {
			return lng;
		}

		public String getMasterId() {
			return masterId;
		}

		public BigDecimal getMaxAmount() {
			return maxAmount;
		}

		public Integer getMemberCnt() {
			return memberCnt;
		}

		public BigDecimal getMinAmount() {
			return minAmount;
		}

		public String getMoneyRange() {
			return moneyRange;
		}

		public String getName() {
			return name;
		}

		public Boolean getOpenAward() {
			return openAward;
		}

		public String getOwnNickName() {
			return ownNickName;
		}

		public String getOwnerId() {
			return ownerId;
		}

		public String getOwnerName() {
			return ownerName;
		}

		public String getPersonalCodeUrl() {
			return personalCodeUrl;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public String getQr() {
			return qr;
		}

		public Integer getRedCnt() {
			return redCnt;
		}

		public String getRegion() {
			return region;
		}

		public List<IMUserDto> getUsers() {
			return users;
		}

		public Boolean getValidationJoin() {
			return isValidationJoin;
		}

		public Integer getVisibleRange() {
			return visibleRange;
		}

		public boolean isHasRed() {
			return hasRed;
		}

		public void setAmount(BigDecimal amount) {
			this.amount = amount;
		}

		public void setApplyId(String applyId) {
			this.applyId = applyId;
		}

		public void setAwardMoney(String awardMoney) {
			this.awardMoney = awardMoney;
		}

		public void setAwardShow(String awardShow) {
			this.awardShow = awardShow;
		}

		public void setAwardTitle(String awardTitle) {
			this.awardTitle = awardTitle;
		}

		public void setDefault(Boolean aDefault) {
			isDefault = aDefault;
		}

		public void setDisturb(int disturb) {
			this.disturb = disturb;
		}

		public void setExt(ExtBean ext) {
			this.ext = ext;
		}

		public void setGroupAwardProtocol(String groupAwardProtocol) {
			this.groupAwardProtocol = groupAwardProtocol;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public void setGroupImgs(List<GroupImg> groupImgs) {
			this.groupImgs = groupImgs;
		}

		public void setGroupType(Integer groupType) {
			this.groupType = groupType;
		}

		/**
		 * Stores the enum's numeric code, so USER becomes 1 and COMPANY 2; passing null throws
		 * NullPointerException at getValue, so groupType cannot be cleared through this setter.
		 */
		public void setGroupTypeEnum(GroupTypeEnum gte) {
			this.groupType= gte.getValue();
		}

		public void setHasJoined(int hasJoined) {
			this.hasJoined = hasJoined;
		}

		public void setHasRed(boolean hasRed) {
			this.hasRed = hasRed;
		}

		public void setImUsers(List<IMUserDto> imUsers) {
			this.imUsers = imUsers;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}

		public void setJoined(Boolean joined) {
			isJoined = joined;
		}

		public void setLat(Double lat) {
			this.lat = lat;
		}

		public void setListExContent(List<ExContent> listExContent) {
			this.listExContent = listExContent;
		}

		public void setLng(Double lng) {
			this.lng = lng;
		}

		public void setMasterId(String masterId) {
			this.masterId = masterId;
		}

		public void setMaxAmount(BigDecimal maxAmount) {
			this.maxAmount = maxAmount;
		}

		public void setMemberCnt(Integer memberCnt) {
			this.memberCnt = memberCnt;
		}

		public void setMinAmount(BigDecimal minAmount) {
			this.minAmount = minAmount;
		}

		public void setMoneyRange(String moneyRange) {
			this.moneyRange = moneyRange;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setOpenAward(Boolean openAward) {
			this.openAward = openAward;
		}

		public void setOwnNickName(String ownNickName) {
			this.ownNickName = ownNickName;
		}

		public void setOwnerId(String ownerId) {
			this.ownerId = ownerId;
		}

		public void setOwnerName(String ownerName) {
			this.ownerName = ownerName;
		}

		public void setPersonalCodeUrl(String personalCodeUrl) {
			this.personalCodeUrl = personalCodeUrl;
		}

		public void setPhotoUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}

		public void setQr(String qr) {
			this.qr = qr;
		}

		public void setRedCnt(Integer redCnt) {
			this.redCnt = redCnt;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		public void setUsers(List<IMUserDto> users) {
			this.users = users;
		}

		public void setValidationJoin(Boolean validationJoin) {
			isValidationJoin = validationJoin;
		}

		public void setVisibleRange(Integer visibleRange) {
			this.visibleRange = visibleRange;
		}
	}
}

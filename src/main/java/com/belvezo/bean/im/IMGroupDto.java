/*
 * Response wrapper for a list of groups: a status Header plus a list of nested Data beans, each
 * with a group's id, profile text, location, counts, owner and its IMUserDto members. Data holds
 * only plain accessors with no derived values.
 */
package com.belvezo.bean.im;

import com.belvezo.bean.common.Header;

import java.util.List;

public class IMGroupDto {

	private List<Data> data;

	private Header header;

	public List<Data> getData() {
		return data;
	}

	public Header getHeader() {
		return header;
	}

	public void setData(List<Data> data) {
		this.data = data;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	/**
	 * Carries a subset of the fields in GroupMangeDto.Data under the same names and types, but the
	 * two are unrelated classes, so converting between them means copying field by field.
	 */
	public static class Data {

		private String applyId;

		/**
		 * Boxed Boolean that may be null; its accessors drop the is prefix and are named
		 * getDefault and setDefault.
		 */
		private Boolean isDefault;

		/**
		 * Primitive, so it is false when never set, whereas memberCnt and redCnt are Integer and
		 * read as null.
		 */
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

		private List<IMUserDto> imUsers;

		public String getApplyId() {
			return applyId;
		}

		public Boolean getDefault() {
			return isDefault;
		}

		public String getGroupId() {
			return groupId;
		}

		public List<IMUserDto> getImUsers() {
			return imUsers;
		}

		public String getIntro() {
			return intro;
		}

		public Double getLat() {
			return lat;
		}

		public Double getLng() {
			return lng;
		}

		public Integer getMemberCnt() {
			return memberCnt;
		}

		public String getName() {
			return name;
		}

		public String getOwnerId() {
			return ownerId;
		}

		public String getOwnerName() {
			return ownerName;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public Integer getRedCnt() {
			return redCnt;
		}

		public boolean isHasRed() {
			return hasRed;
		}

		public void setApplyId(String applyId) {
			this.applyId = applyId;
		}

		public void setDefault(Boolean aDefault) {
			isDefault = aDefault;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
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

		public void setLat(Double lat) {
			this.lat = lat;
		}

		public void setLng(Double lng) {
			this.lng = lng;
		}

		public void setMemberCnt(Integer memberCnt) {
			this.memberCnt = memberCnt;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setOwnerId(String ownerId) {
			this.ownerId = ownerId;
		}

		public void setOwnerName(String ownerName) {
			this.ownerName = ownerName;
		}

		public void setPhotoUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}

		public void setRedCnt(Integer redCnt) {
			this.redCnt = redCnt;
		}

	}
}

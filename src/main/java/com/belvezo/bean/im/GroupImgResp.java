/*
 * Serializable response wrapper holding a single GroupImg and its status Header; nothing is
 * computed, and both fields start null.
 */
package com.belvezo.bean.im;

import com.belvezo.bean.common.Header;

import java.io.Serializable;

public class GroupImgResp implements Serializable {

	private static final long serialVersionUID = 129539219023L;

	private GroupImg data;

	private Header header;

	public GroupImg getData() {
		return data;
	}

	public Header getHeader() {
		return header;
	}

	public void setData(GroupImg data) {
		this.data = data;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

}

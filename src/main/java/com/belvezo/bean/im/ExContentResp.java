/*
 * Response wrapper pairing a list of ExContent items with the Header carrying status and message;
 * both start null until set or filled by deserialization.
 */
package com.belvezo.bean.im;

import com.belvezo.bean.common.Header;

import java.util.List;

public class ExContentResp {
	
	private  List<ExContent> data;
	
    private Header header;

	public List<ExContent> getData() {
		return data;
	}
	
	public Header getHeader() {
		return header;
	}

	public void setData(List<ExContent> data) {
		this.data = data;
	}
	
	public void setHeader(Header header) {
		this.header = header;
	}
	
	
}

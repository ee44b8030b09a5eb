/*
 * Gson target for a reply with status, success, error, mode, type and first fields. TestInfo
 * groups a link_status and a member_info, and both types extend Cookie without adding fields, so
 * each carries the same keys as Cookie. The outer class holds no TestInfo field, so parsing into
 * FacebookLinkBean leaves nested objects alone.
 */
package com.calrilia.gbloginlibrary.beans;

public class FacebookLinkBean {

	/**
	 * Non-static inner classes, so code that builds one by hand needs an enclosing
	 * FacebookLinkBean instance.
	 */
	public class MemberInfo extends Cookie
	{
		
	}
	
	public class LinkStatus extends Cookie
	{
		
	}
	
	public class TestInfo
	{
		private LinkStatus link_status;
		private MemberInfo member_info;
		
		public LinkStatus getLink_status() {
			return link_status;
		}
		public MemberInfo getMember_info() {
			return member_info;
		}
		public void setLink_status(LinkStatus link_status) {
			this.link_status = link_status;
		}
		public void setMember_info(MemberInfo member_info) {
			this.member_info = member_info;
		}
	}
	
	private boolean status;
	private boolean success;
	private String error;
	private String mode;
	private String type;
	private boolean first;
	
	public boolean isStatus() {
		return status;
	}
	public boolean isSuccess() {
		return success;
	}
	public String getError() {
		return error;
	}
	public String getMode() {
		return mode;
	}
	public String getType() {
		return type;
	}
	public boolean isFirst() {
		return first;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public void setError(String error) {
		this.error = error;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setFirst(boolean first) {
		this.first = first;
	}
}

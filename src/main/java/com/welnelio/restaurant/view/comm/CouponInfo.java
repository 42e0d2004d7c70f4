/*
 * Serializable bean for one coupon: the issuing company's id, name, address and phone, its area
 * and district, a template id and name, ticket text, validity times, download count, image id and
 * cuisine name. It holds values only and checks none of them.
 */
package com.welnelio.restaurant.view.comm;

import java.io.Serializable;

/**
 * 优惠券信息
 *
 */
public class CouponInfo implements Serializable {

	/**
	 * Fixed at 1L so serialized coupons stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String businessAreaName;
	private String companyAddress;
	private String companyId;
	private String companyName;
	private String companyTel;
	private String districtName;
	/**
	 * The only numeric field; it reads 0 when never set.
	 */
	private int downloadCount;
	private String imageId;
	/**
	 * Template id and name are set separately, so nothing keeps them consistent with each other.
	 */
	private String templateId;
	private String templateName;
	private String ticketInfo;
	/**
	 * The validity bounds are Strings, so deciding whether a coupon is still valid means parsing
	 * them outside this class.
	 */
	private String validBegTime;
	private String validEndTime;
	private String cuisineFirstName;

	public void setBusinessAreaName(String businessAreaName) {
		this.businessAreaName = businessAreaName;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCompanyTel(String companyTel) {
		this.companyTel = companyTel;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public void setTicketInfo(String ticketInfo) {
		this.ticketInfo = ticketInfo;
	}

	public void setValidBegTime(String validBegTime) {
		this.validBegTime = validBegTime;
	}

	public void setValidEndTime(String validEndTime) {
		this.validEndTime = validEndTime;
	}

	public String getCuisineFirstName() {
		return cuisineFirstName;
	}

	public void setCuisineFirstName(String cuisineFirstName) {
		this.cuisineFirstName = cuisineFirstName;
	}
}

/*
 * Serializable bean pairing a business-area ID with an administrative-district ID, like one row of
 * the relation table named in its field comments.
 */
package com.welnelio.restaurant.entity;

import java.io.Serializable;

public class BusinessAreaRelationInfo implements Serializable {
	/**
	 * Stored copies deserialize only while this ID matches the one they were written with.
	 */
	private static final long serialVersionUID = -7805050304726770421L;

	private String businessId; 	// 商业区ID(com_business_area_relation)
	private String districtId;	// 行政区ID(com_business_area_relation)

	public String getBusinessId() {
		return businessId;
	}
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}
	public String getDistrictId() {
		return districtId;
	}
	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}
}

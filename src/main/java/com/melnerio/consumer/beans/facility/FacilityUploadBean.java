/*
 * Upload bean for a lot. The generic id accessors read and write lotId, and the asset type is
 * always the fixed "Lot" value.
 */
package com.melnerio.consumer.beans.facility;

import com.melnerio.consumer.beans.BaseUploadBean;

public class FacilityUploadBean extends BaseUploadBean{

	public final static String BEAN_ASSET_TYPE = "Lot";
	public static final long serialVersionUID = -4567259034017639443L;
	public String lotId;

	@Override
	public String getId() {
		return lotId;
	}

	@Override
	public void setId(String id) {
		this.lotId = id;
	}

	@Override
	public String toString() {
		// The text after lotId comes straight from the base toString; no closing bracket is added
		// here.
		return "FacilityUploadBean [lotId = " + lotId + super.toString();
	}

	@Override
	public String getLotAssetType() {
		return BEAN_ASSET_TYPE;
	}
}

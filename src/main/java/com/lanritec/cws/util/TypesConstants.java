/*
 * Holds known type identifier strings; each joins a type name and a schema namespace with a comma.
 */
package com.lanritec.cws.util;

/**
 * Constants for known types.
 *
 */
public final class TypesConstants {

	public static final String MECHANT_PROFILE_TYPE = "MerchantProfile, http://schemas.ipcommerce.com/CWS/v2.0/ServiceInformation";

	public static final String AUTHORIZE_AND_CAPTURE_TRANSACTION = "AuthorizeAndCaptureTransaction,http://schemas.ipcommerce.com/CWS/v2.0/Transactions/Rest";

	public static final String BANKCARD_TRANSACTION = "BankcardTransaction,http://schemas.lanritec.com/CWS/v2.0/Transactions/Bankcard";


	private TypesConstants() {
		super();
	}
}

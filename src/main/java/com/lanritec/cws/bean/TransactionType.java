package com.lanritec.cws.bean;

/**
 * This enum indicates which type of transaction this request is associated to.
 *
 */
public enum TransactionType {
	/**
	 * This enum value indicates that this is an eCheck (eFT) transaction.
	 */
	ECK, 
	/**
	 * This enum value indicates that this is a stored value card transaction.
	 */
	SVT, 
	/**
	 * This enum value indicates that this is  basic credit card transaction.
	 */
	BCP, 
	/**
	 * This enum value indicates that this is  bankcard plus transaction.
	 */
	BCP_PRO;
}

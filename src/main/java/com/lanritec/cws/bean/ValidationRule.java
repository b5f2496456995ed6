package com.lanritec.cws.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A validation rule of the request that the CWS service found broken, as
 * listed in the ValidationErrors of an error answer.
 * 
 */
public class ValidationRule {

	private String ruleKey;
	private String ruleLocationKey;
	private String ruleMessage;

	/**
	 * @return the ruleKey
	 */
	@JsonProperty("RuleKey")
	public String getRuleKey() {
		return ruleKey;
	}

	/**
	 * @param ruleKey the ruleKey to set
	 */
	public void setRuleKey(String ruleKey) {
		this.ruleKey = ruleKey;
	}

	/**
	 * @return the ruleLocationKey
	 */
	@JsonProperty("RuleLocationKey")
	public String getRuleLocationKey() {
		return ruleLocationKey;
	}

	/**
	 * @param ruleLocationKey the ruleLocationKey to set
	 */
	public void setRuleLocationKey(String ruleLocationKey) {
		this.ruleLocationKey = ruleLocationKey;
	}

	/**
	 * @return the ruleMessage
	 */
	@JsonProperty("RuleMessage")
	public String getRuleMessage() {
		return ruleMessage;
	}

	/**
	 * @param ruleMessage the ruleMessage to set
	 */
	public void setRuleMessage(String ruleMessage) {
		this.ruleMessage = ruleMessage;
	}
}

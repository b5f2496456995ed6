/*
 * Chooses the implementation CwsClient.newCwsClient builds; only REST_JSON is handled.
 */
package com.lanritec.cws;

public enum CwsClientType {

    REST_JSON

}

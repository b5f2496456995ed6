/*
 * Reports that property order matters, so an ObjectMapper built on it sorts bean properties
 * alphabetically.
 */
package com.lanritec.cws.json;

import com.fasterxml.jackson.core.JsonFactory;

public class OrderedJsonFactory extends JsonFactory {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean requiresPropertyOrdering() {
        return true;
    }
}

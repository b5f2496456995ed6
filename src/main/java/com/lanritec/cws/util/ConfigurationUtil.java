/*
 * Loads properties files with Apache Commons Configuration and caches one instance per file name,
 * so repeat lookups share it.
 */
package com.lanritec.cws.util;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ConfigurationUtil {

	private static final Logger LOG = LogManager.getLogger(ConfigurationUtil.class);

	private static final ConcurrentHashMap<String, Configuration> CONFIGURATIONS = new ConcurrentHashMap<String, Configuration>();

	private ConfigurationUtil() {
		super();
	}

	public static Configuration getConfiguration(String fileName) {
		if (!CONFIGURATIONS.containsKey(fileName)) {
			synchronized (ConfigurationUtil.class) {
				try {
					// Rechecked under the class lock so threads that miss the cache together load
					// the file once; on failure nothing is stored, null is returned and the next
					// call retries.
					if (!CONFIGURATIONS.containsKey(fileName)) {
						CONFIGURATIONS.put(fileName, new PropertiesConfiguration(fileName));
					}
				} catch (ConfigurationException e) {
					LOG.warn("An error has occurred loading configuration." ,e );
				}
			}
		}
		return CONFIGURATIONS.get(fileName);
	}

}

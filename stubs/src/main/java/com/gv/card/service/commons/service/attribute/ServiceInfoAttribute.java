/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.commons.service.attribute;

import java.util.Arrays;

/**
 * Name, version, description and code of a service, as a list.
 */
public class ServiceInfoAttribute extends ServiceAttribute {

	public ServiceInfoAttribute(String name, String version, String description, String code) {
		super(ServiceAttributeType.INFO, Arrays.asList(name, version, description, code));
	}
}

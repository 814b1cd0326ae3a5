/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.commons.service.attribute;

import java.util.List;

/**
 * Classes through which the host loads the service's panel classes; its value is that list.
 */
public class ServiceCodebase extends ServiceAttribute {

	public ServiceCodebase(List<Class<?>> classes) {
		super(ServiceAttributeType.CODEBASE, classes);
	}
}

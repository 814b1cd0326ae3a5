/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.commons.service.attribute;

/**
 * A panel class that the host can open on the service; its value is the class name.
 */
public class ServiceUIAttribute extends ServiceAttribute {

	public ServiceUIAttribute(String className, Object icon, boolean isDefault, boolean isPanel) {
		super(ServiceAttributeType.UI, className);
	}
}

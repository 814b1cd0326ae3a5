/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.commons.service.attribute;

import java.util.ArrayList;
import java.util.List;

/**
 * The id and attributes under which a service is published.
 */
public class ServiceAttributes {

	private String id;
	private final List<ServiceAttribute> attributes = new ArrayList<>();

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void addAttribute(ServiceAttribute attribute) {
		attributes.add(attribute);
	}

	public List<ServiceAttribute> getAttributes(ServiceAttributeType type) {
		List<ServiceAttribute> found = new ArrayList<>();
		for (ServiceAttribute attribute : attributes) {
			if (attribute.getType() == type) {
				found.add(attribute);
			}
		}
		return found;
	}
}

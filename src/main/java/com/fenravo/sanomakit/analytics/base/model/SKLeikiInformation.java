/*
 * Serializable holder of six string lists describing an article, attached to an SKAnalyticsEvent
 * through setLeikiInformation. Each setter stores the given list reference as is and each getter
 * returns that same reference, so later edits to the list by the caller show through.
 */
package com.fenravo.sanomakit.analytics.base.model;

import java.io.Serializable;
import java.util.List;

/**
 * Information about an article, provided by Leiki.
 */
@SuppressWarnings("unused")
public class SKLeikiInformation implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized forms readable only while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 5954389920220898171L;

	/**
	 * Each list stays null until its setter is called, and its getter then returns null.
	 */
	private List<String> leikiCompany;
	private List<String> leikiContent;
	private List<String> leikiIAB;
	private List<String> leikiIndustry;
	private List<String> leikiLocation;
	private List<String> leikiSmartSegments;

	public List<String> getLeikiCompany() {
		return this.leikiCompany;
	}

	public List<String> getLeikiContent() {
		return this.leikiContent;
	}

	public List<String> getLeikiIAB() {
		return this.leikiIAB;
	}

	public List<String> getLeikiIndustry() {
		return this.leikiIndustry;
	}

	public List<String> getLeikiLocation() {
		return this.leikiLocation;
	}

	public List<String> getLeikiSmartSegments() {
		return this.leikiSmartSegments;
	}


	public void setLeikiCompany(List<String> leikiCompany) {
		this.leikiCompany = leikiCompany;
	}

	public void setLeikiContent(List<String> leikiContent) {
		this.leikiContent = leikiContent;
	}

	public void setLeikiIAB(List<String> leikiIAB) {
		this.leikiIAB = leikiIAB;
	}

	public void setLeikiIndustry(List<String> leikiIndustry) {
		this.leikiIndustry = leikiIndustry;
	}

	public void setLeikiLocation(List<String> leikiLocation) {
		this.leikiLocation = leikiLocation;
	}

	public void setLeikiSmartSegments(List<String> leikiSmartSegments) {
		this.leikiSmartSegments = leikiSmartSegments;
	}
}

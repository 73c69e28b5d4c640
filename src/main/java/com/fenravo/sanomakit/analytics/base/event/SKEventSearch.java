package com.fenravo.sanomakit.analytics.base.event;

/**
 * Search event: carries the keyword the user searched for.
 */
@SuppressWarnings("unused")
public class SKEventSearch extends SKAnalyticsEvent {
	private static final long serialVersionUID = 4190387153426093781L;

	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}

package com.fenravo.sanomakit.analytics.base.event;

import com.google.gson.Gson;
import com.fenravo.sanomakit.analytics.base.SKAnalyticsBackendType;
import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys;
import com.fenravo.sanomakit.analytics.base.SKInvalidKeyException;
import com.fenravo.sanomakit.analytics.base.model.SKLeikiInformation;
import com.fenravo.sanomakit.analytics.base.model.SKUserInfoParameter;
import com.fenravo.sanomakit.analytics.base.type.SKEventVisibilityType;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Basic structure of an analytics event.
 */
@SuppressWarnings("unused")
public class SKAnalyticsEvent implements Serializable {
	/**
	 * Keep this fixed, or events serialized earlier will no longer deserialize.
	 */
	private static final long serialVersionUID = 1131468988936049205L;

	/**
	 * Extras are keyed by backend; ALL holds the entries shared by every backend, and
	 * LinkedHashMap keeps insertion order.
	 */
	private Map<SKAnalyticsBackendType, Map<String, String>> extras = new LinkedHashMap<>();

	// Article info
	private String customerType;
	private String subscriptionType;
	private String author;

	private String publishDate;
	private String[] categories;

	private String title;
	private String site;
	private String pagePath;

	private String pageType; // default: null
	private String pageVariant; // default: null

	private String[] tags;

	private String contentId;

	/**
	 * Zero, not null, when the content length was never set.
	 */
	private long contentLength = 0;

	// leiki
	private SKLeikiInformation leikiInformation; // default: null

	// Swipe events
	private String category; // default: null
	private String action; // default: null
	private String label; // default: null
	private long value = 0;

	// Visibility events
	private SKEventVisibilityType visibilityType;

	// event type
	private String eventType;

	private String fenravoAccountODCStatus;

	private boolean paywallStatus; // default: `false`

	// Optional parameter that may reveal users are logged-in or not
	private SKUserInfoParameter info;

	/**
	 * Some custom primitive values can be added to the attributes for particular events.
	 * Always remember lower case adding.
	 *
	 * @param backendType Backend to add extra to.
	 * @param key         key for extra value.
	 * @param extra       extra String.
	 * @throws SKInvalidKeyException if the key is predefined.
	 */
	public void addExtra(SKAnalyticsBackendType backendType, String key, String extra) throws SKInvalidKeyException {
		// The check is case-insensitive, so "Title" is rejected if "title" is predefined, but the
		// key is stored with its original case. A null key throws NullPointerException here.
		if (SKAnalyticsEventParameterKeys.getKeyList().contains(key.toLowerCase(Locale.ROOT))) {
			throw new SKInvalidKeyException("Key '" +
					key +
					"' is predefined in FenravoKit and cannot be overwritten.");
		}
		// The per-backend map is created on first use; the put below stores it only then.
		Map<String, String> extras = this.extras.get(backendType);
		if (extras == null) {
			extras = new LinkedHashMap<>();
		}
		extras.put(key, extra);
		this.extras.put(backendType, extras);
	}

	/**
	 * Some custom primitive values can be added to the attributes for particular events.
	 * Always remember lower case adding
	 *
	 * @param key  key for extra value.
	 * @param extra extra String.
	 * @throws SKInvalidKeyException if the key is predefined.
	 */
	public void addExtra(String key, String extra) throws SKInvalidKeyException {
		addExtra(SKAnalyticsBackendType.ALL, key, extra);
	}

	public String getAction() {
		return this.action;
	}

	public String getAuthor() {
		return this.author;
	}

	public String[] getCategories() {
		return this.categories;
	}

	public String getCategory() {
		return this.category;
	}

	public String getContentId() {
		return this.contentId;
	}

	public long getContentLength() {
		return this.contentLength;
	}

	public String getCustomerType() {
		return this.customerType;
	}

	public String getEventType() {
		return this.eventType;
	}

	/**
	 * Gets the extras associated with all backends.
	 *
	 * @return A Map with all extras as Strings.
	 */
	public Map<String, String> getExtras() {
		return getExtras(SKAnalyticsBackendType.ALL);
	}

	/**
	 * Gets the extras associated with the backend provided.
	 *
	 * @param backendType the backend.
	 * @return A Map with the extras as Strings.
	 */
	public Map<String, String> getExtras(SKAnalyticsBackendType backendType) {
		return getExtras(backendType, false);
	}

	/**
	 * Gets the extras associated with the backend provided.
	 *
	 * @param backendType the backend.
	 * @param raw         Set to true to get only the extras set for this backend, without the ones
	 *                    set for {@link SKAnalyticsBackendType#ALL}.
	 * @return A Map with the extras as Strings.
	 */
	public Map<String, String> getExtras(SKAnalyticsBackendType backendType, boolean raw) {
		// Returns the stored map itself, or null if nothing was added for this backend; changes to
		// it change the event.
		if (raw) {
			return extras.get(backendType);
		}

		Map<String, String> allExtras = extras.get(SKAnalyticsBackendType.ALL);

		// For ALL the stored map is returned directly and may be null, while other backends always
		// get a new, possibly empty, map.
		if (backendType == SKAnalyticsBackendType.ALL) {
			return allExtras;
		}


		// ALL entries go in first so a backend's own entry for the same key wins. For example, ALL
		// {a=1} and backend {a=2, b=3} give {a=2, b=3}.
		Map<String, String> combinedExtras = new LinkedHashMap<>();
		if (allExtras != null && !allExtras.isEmpty()) {
			combinedExtras.putAll(allExtras);
		}
		Map<String, String> backendExtras = extras.get(backendType);
		if (backendExtras != null && !backendExtras.isEmpty()) {
			combinedExtras.putAll(backendExtras);
		}

		return combinedExtras;
	}

	public SKUserInfoParameter getInfo() {
		return info;
	}

	public String getLabel() {
		return this.label;
	}

	public SKLeikiInformation getLeikiInformation() {
		return this.leikiInformation;
	}

	public String getPagePath() {
		return this.pagePath;
	}

	public String getPageType() {
		return this.pageType;
	}

	public String getPageVariant() {
		return this.pageVariant;
	}

	public String getPublishDate() {
		return this.publishDate;
	}

	public String getFenravoAccountODCStatus() {
		return this.fenravoAccountODCStatus;
	}

	public String getSite() {
		return this.site;
	}

	public String getSubscriptionType() {
		return this.subscriptionType;
	}

	public String[] getTags() {
		return this.tags;
	}

	public String getTitle() {
		return this.title;
	}

	public long getValue() {
		return this.value;
	}

	public SKEventVisibilityType getVisibilityType() {
		return this.visibilityType;
	}

	public boolean isPaywallStatus() {
		return this.paywallStatus;
	}


	public void setAction(String action) {
		this.action = action;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * The varargs array is stored as given, and getCategories returns that same array.
	 */
	public void setCategories(String... categories) {
		this.categories = categories;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	/**
	 * Override the lower case extras to the attributes for particular event. Always remember lower
	 * case adding.
	 *
	 * @param extras map.
	 * @throws SKInvalidKeyException if a key is predefined.
	 */
	public void setExtras(Map<String, String> extras) throws SKInvalidKeyException {
		// This drops the extras of every backend, not only ALL. Because it runs before validation,
		// a rejected key leaves the event with no extras at all.
		this.extras.clear();
		Map<String, String> checkedExtras = new LinkedHashMap<>();
		for (Map.Entry<String, String> entry : extras.entrySet()) {
			if (SKAnalyticsEventParameterKeys.getKeyList().contains(entry.getKey().toLowerCase(Locale.ROOT))) {
				throw new SKInvalidKeyException("Key '" +
						entry.getKey() +
						"' is predefined in FenravoKit and cannot be overwritten.");
			}
			// Validated entries go into a copy, so later changes to the caller's map do not reach
			// the event.
			checkedExtras.put(entry.getKey(), entry.getValue());
		}
		this.extras.put(SKAnalyticsBackendType.ALL, checkedExtras);
	}

	public void setInfo(SKUserInfoParameter info) {
		this.info = info;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLeikiInformation(SKLeikiInformation leikiInformation) {
		this.leikiInformation = leikiInformation;
	}

	public void setPagePath(String pagePath) {
		this.pagePath = pagePath;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public void setPageVariant(String pageVariant) {
		this.pageVariant = pageVariant;
	}

	public void setPaywallStatus(boolean paywallStatus) {
		this.paywallStatus = paywallStatus;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public void setFenravoAccountODCStatus(String fenravoAccountODCStatus) {
		this.fenravoAccountODCStatus = fenravoAccountODCStatus;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSubscriptionType(String subscriptionType) {
		this.subscriptionType = subscriptionType;
	}

	public void setTags(String... tags) {
		this.tags = tags;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public void setVisibilityType(SKEventVisibilityType visibilityType) {
		this.visibilityType = visibilityType;
	}

	@Override
	public String toString() {
		// Gson serializes every field, including extras and Leiki data, so the output can be long.
		return getClass().getSimpleName() + ": " + new Gson().toJson(this);
	}
}

/*
 * Immutable value object whose four fields are set once by the constructor and then only read, by
 * Analytics.trackEvent, which URL-encodes category, action and label and appends the value as a
 * plain number.
 */
package unnamed;

/**
 * One tracked user action: category, action, label and a numeric value.
 */
public class AnalyticsEvent {

	private final String category;
	private final String action;
	private final String label;
	private final long value;

	public AnalyticsEvent(String category, String action, String label, long value) {
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
	}

	public String getCategory() {
		return category;
	}

	public String getAction() {
		return action;
	}

	public String getLabel() {
		return label;
	}

	public long getValue() {
		return value;
	}
}

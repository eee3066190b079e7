package print.io.beans;

/**
 * Countries whose addresses and sizes the SDK treats specially (US: inches, ZIP and state
 * required; US and CA: state lists).
 */
public enum CountryCode {
	US, CA;

	/** True when the ISO code names this country, ignoring case. */
	public boolean equalsCode(String code) {
		// Constant names must stay equal to the ISO codes, because name() is what is compared.
		return name().equalsIgnoreCase(code);
	}
}

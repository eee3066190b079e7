package print.io.piopublic;

/**
 * Buttons the host can put at the top of the side menu, in the order of its list.
 */
public enum SideMenuButton {
	/**
	 * The host's list decides the order in the menu, not the order declared here.
	 */
	PRODUCTS,
	FEATURED_PRODUCTS,
	EMAIL_SUPPORT,
	VIEW_CART,
	HELP,
	EXIT,
	SEARCH_BAR,
	/** Adds a separator line only. */
	SHARE_WITH_IMAGE
}

package print.io.piopublic;

/**
 * Buttons the host can put in the information block of the side menu, in the order of its list.
 */
public enum SideMenuInfoButton {
	/**
	 * The host's list decides the order in the block, not the order declared here.
	 */
	ABOUT,
	HOW_IT_WORKS,
	PRICING_CHART,
	PAST_ORDERS,
	SHARE_APP,
	RATE_APP,
	LIKE_US_FB
}

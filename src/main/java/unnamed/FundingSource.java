package unnamed;

/**
 * Identifies the source of payments.
 */
public enum FundingSource {
	/**
	 * Funding source is a PayPal account.
	 */
	PayPal,

	/**
	 * Funding source is credit card.
	 */
	CreditCard,

	/**
	 * Funding source is a credit card token.
	 */
	CreditCardToken

}

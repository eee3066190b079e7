package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner items for a cart line's quantity: the item at position n is the text of n, from 0
 * (delete the line) to MAX_QUANTITY.
 */
public class QuantityAdapter extends ArrayAdapter<String> {

	private static final int MAX_QUANTITY = 99;

	public QuantityAdapter(Context context) {
		super(context, android.R.layout.simple_spinner_item);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Items are added in ascending order, so a spinner position is the quantity itself
		// (position 3 means 3) and needs no parsing.
		for (int quantity = 0; quantity <= MAX_QUANTITY; quantity++) {
			add(Integer.toString(quantity));
		}
	}
}

/*
 * Confirmation dialog whose view comes from the dialog_ship_to_country layout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.R;

public class ShipToCountryDialogFragment extends ConfirmationDialogs
{

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container)
	{
		// The two-argument inflate attaches the layout to a non-null container and returns the
		// container, not the layout's root.
		return inflater.inflate(R.layout.dialog_ship_to_country, container);
	}

}

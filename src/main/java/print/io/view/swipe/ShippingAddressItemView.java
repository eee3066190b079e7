/*
 * Shows one shipping address inside a swipeable row. The layout is inflated into the content area
 * provided by SwipeItemView, and setItem stores the address and writes its name, street line,
 * city/state/postal code, country and phone into the text views. The country name comes from
 * looking up the address's country code in the list passed to setCountries. That setter does not
 * rebind, so the list must be set before setItem for the name to appear.
 */
package print.io.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

import print.io.R;
import print.io.beans.Country;
import print.io.beans.productvariants.Address;

import unnamed.StringUtils;
import unnamed.TextFormats;

public class ShippingAddressItemView extends SwipeItemView<Address, SwipeItemView.ItemListener<Address>> {

    private TextView nameView;
    private TextView addressView;
    private TextView cityZipView;
    private TextView countryView;
    private TextView shippingNumberView;

    private List<Country> countries;

    public ShippingAddressItemView(Context context) {
        this(context, null);
    }

    public ShippingAddressItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShippingAddressItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflated into contentView rather than this view, so the address moves with the row's
        // swiped content while the swipe buttons stay separate.
        inflate(getContext(), R.layout.shipping_address_item_view, contentView);

        nameView = (TextView) contentView.findViewById(R.id.textview_name);
        addressView = (TextView) contentView.findViewById(R.id.textview_address);
        cityZipView = (TextView) contentView.findViewById(R.id.textview_city_zip);
        countryView = (TextView) contentView.findViewById(R.id.textview_country);
        shippingNumberView = (TextView) contentView.findViewById(R.id.textview_shipping_number);
    }

    private void bindAddress() {
        // With a null item, the views keep whatever they showed before.
        if (item != null) {
            nameView.setText(TextFormats.joinWithSpace(item.getFirstName(), item.getLastName()));
            addressView.setText(item.getLine1());
            cityZipView.setText(TextFormats.joinWithComma(
                    item.getCity(), item.getState(), item.getPostalCode()));
            final Country country = Country.findByCode(countries, item.getCountryCode());
            // A null lookup result leaves the field blank instead of showing the raw code.
            countryView.setText(country != null ?
                    StringUtils.emptyIfNull(country.getName()) : "");
            shippingNumberView.setText(item.getPhone());
        }
    }

    /**
     * Takes effect only on the next setItem.
     */
    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    @Override
    public void setItem(Address item) {
        super.setItem(item);
        bindAddress();
    }
}

/*
 * Shows the countries from the server, sorted by name and filterable through a search box, and
 * sets the chosen country and its currency as the session values. Each resume calls loadCountries,
 * which runs on a separate thread. It cancels any earlier batch, records the current session
 * country and currency, and starts a batch whose onFinish either reports an API error or fills the
 * list. dataLoaded stops later resumes from fetching again until a new intent clears it. Picking a
 * different country while the cart holds items asks for confirmation first; otherwise the choice
 * is applied at once and the screen closes with RESULT_OK.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.response.CountriesResponse;

import unnamed.Analytics;
import unnamed.AddressService;
import unnamed.AppUtils;
import unnamed.ConfirmationDialogs;
import unnamed.CountryListAdapter;
import unnamed.DialogRequest;
import unnamed.DialogUtils;
import unnamed.Logger;
import unnamed.RequestBatch;
import unnamed.ShipToCountryDialogFragment;
import unnamed.StringUtils;

public class ActivityCountry extends ActivitySideMenu {

    private static final Logger LOG = new Logger(new Class[]{ActivityCountry.class});

    // Variables ...............................................................

    private ListView countryList;

    private EditText searchEditText;

    private TextWatcher searchWatcher;

    /**
     * Set only after a fetch that returned countries; onNewIntent clears it so the list is fetched
     * again.
     */
    private boolean dataLoaded;

    /**
     * The batch in flight, kept so the next load or onPause can cancel it.
     */
    private RequestBatch fetchTask;

    private List<Country> countries;

    /**
     * Holds the session country until a tap replaces it. It is null when getCountry() returned
     * null, which skips both the keep-country dialog in showCountries and the cart check on taps.
     */
    private Country selectedCountry;

    /**
     * Applied together with selectedCountry; on a tap it is taken from the tapped country's own
     * currency.
     */
    private Currency selectedCurrency;

    // Private methods .........................................................

    private void loadCountries() {
        // Returns at once after a successful load, so later resumes do not refetch.
        if (dataLoaded) {
            return;
        }
        AppUtils.startThread(new Runnable() {

            @Override
            public void run() {
                // The progress count covers only the setup; results arrive later through onFinish
                // or onReset.
                incrementProgress();
                // A batch from an earlier load is cancelled before fetchTask is replaced.
                if (fetchTask != null) {
                    fetchTask.cancel();
                }
                awaitLoaderThread();
                // The current session values are captured before the fetch.
                // showCountries uses selectedCountry to ask whether to keep the
                // current country.
                selectedCountry = getCountry();
                selectedCurrency = getCurrency();
                fetchTask = new RequestBatch(ActivityCountry.this) {

                    @Override
                    public void onFinish() {
                        // The countries request is the only one in this batch, so an empty or
                        // missing list means it failed; dataLoaded then stays false and the next
                        // resume tries again.
                        if (AppUtils.isCollectionEmpty(countries)) {
                            DialogUtils.showApiError(ActivityCountry.this);
                            LOG.warn("Something was not fetched by batch API call.");
                        } else {
                            LOG.info("Data fetched successfully.");
                            dataLoaded = true;
                            showCountries();
                        }
                    }

                    @Override
                    public void onReset() {
                        finish();
                    }

                };
                // The callback only stores the list; showing it waits until onFinish runs for the
                // whole batch.
                AddressService.getAllCountries(fetchTask, ActivityCountry.this, new DialogRequest<CountriesResponse>() {

                    @Override
                    public void onResponse(CountriesResponse response) {
                        countries = response.getCountries();
                    }

                });
                fetchTask.start();
                decrementProgress();

            }

        });
    }

    private void showCountries() {
        // Sort the country list:
        Collections.sort(countries, new Comparator<Country>() {

            @Override
            public int compare(Country lhs, Country rhs) {
                // String.compareTo is case-sensitive: for example, a name starting with Z sorts
                // before one starting with a lowercase a.
                return lhs.getName().compareTo(rhs.getName());
            }

        });

        // A new adapter receives the full sorted list.
        countryList.setAdapter(new CountryListAdapter(this, countries));

        // Setting empty text fires the TextWatcher, which resets the new adapter's filter to match
        // everything.
        if (StringUtils.isNotEmpty(searchEditText.getText().toString())) {
            searchEditText.setText("");
        }

        // When a session country exists, the user is asked whether to keep shipping there.
        // Confirming closes the screen without changing anything; refusing leaves the list open
        // for a choice.
        if (selectedCountry != null) {
            ShipToCountryDialogFragment confirmDialog = new ShipToCountryDialogFragment();
            confirmDialog.setMessage(getString(R.string.shipping_to, selectedCountry.getName()));
            confirmDialog.setListener(new ConfirmationDialogs.Listener() {
                @Override
                public void onResult(boolean confirmed) {
                    if (confirmed) {
                        finish();
                    }
                }
            });
            confirmDialog.show(getSupportFragmentManager(), ActivityCountry.class.getName());
        }
    }

    private void applySelection() {
        // Nothing is applied unless both values are set, so a country whose getCurrency() is null
        // does not close the screen.
        if (selectedCountry != null && selectedCurrency != null) {
            setCountry(selectedCountry);
            setCurrency(selectedCurrency);

            // Also stores false under PLAY_VIDEO in the preferences from getPreferences(); commit
            // writes it before returning.
            getPreferences().edit().putBoolean("PLAY_VIDEO", false).commit();
            // The side menu that opened this screen closes on RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }

    // Event Handlers ..........................................................

    @Override
    public void onClickClearText(View view) {
        searchEditText.setText("");
    }

    // Overridden methods ......................................................

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);

        findViewById(R.id.layout_back_button).setOnClickListener(this);

        countryList = (ListView) findViewById(R.id.listview_choose_country);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the country at the tapped position from the list's current adapter.
                final Country country = (Country) countryList.getAdapter().getItem(position);

                // If there are items in the cart
                if (selectedCountry != null && country != null
                        && !country.getCode().equals(selectedCountry.getCode())
                        && getShoppingCart().getItems().size() > 0) {
                    // Confirmation is asked only when a session country exists, the tapped code
                    // differs from it and the cart is not empty. For example, session GB, tapped
                    // FR and two cart items come here, while tapping GB again applies at once.
                    DialogUtils.showConfirmDialog(ActivityCountry.this, getString(R.string.change_country_notification), new ConfirmationDialogs.Listener() {

                        @Override
                        public void onResult(boolean confirmed) {
                            // The listener reads selectedCountry and selectedCurrency when it
                            // fires, so it applies the values assigned just below; a refusal
                            // keeps the old country, and the refused one asks again if tapped.
                            if (confirmed) {
                                applySelection();
                            } else {
                                selectedCountry = getCountry();
                                selectedCurrency = getCurrency();
                            }
                        }
                    });
                    selectedCountry = country;
                    selectedCurrency = selectedCountry.getCurrency();
                } else {
                    // Set country and currency and apply them:
                    selectedCountry = country;
                    selectedCurrency = selectedCountry.getCurrency();
                    // applySelection sets both values, then closes the screen with RESULT_OK.
                    applySelection();
                }
            }

        });

        searchWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No adapter exists before the first successful load, so typing before then
                // filters nothing.
                if (countryList.getAdapter() != null) {
                    ((CountryListAdapter) countryList.getAdapter()).getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        };

        searchEditText = (EditText) findViewById(R.id.edittext_search);
        searchEditText.addTextChangedListener(searchWatcher);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ok = false;
                // Done, an unspecified action, or an Enter key event ends the search: focus is
                // cleared, the keyboard is hidden and true marks the event handled. Any other
                // action returns false for default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    ok = true;
                } else if (event != null) {
                    int keyCode = event.getKeyCode();
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        ok = true;
                    }
                }
                if (ok) {
                    v.clearFocus();
                    AppUtils.hideKeyboard(ActivityCountry.this, new View[]{searchEditText});
                    return true;
                } else {
                    return false;
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the watcher added in onCreate.
        searchEditText.removeTextChangedListener(searchWatcher);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running screen clears dataLoaded so the next onResume fetches the
        // list again.
        dataLoaded = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling a batch that had not finished leaves dataLoaded false, so the next onResume
        // starts the fetch over.
        if (fetchTask != null) {
            fetchTask.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(this).trackScreen("Select Country");
        loadCountries();
    }

}

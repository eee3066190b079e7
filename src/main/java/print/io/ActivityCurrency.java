/*
 * Shows the currencies from the server in a searchable list and makes the tapped one the session
 * currency, closing with RESULT_OK. Each resume calls loadCurrencies, which runs on a separate
 * thread. It cancels any earlier batch and starts a new one holding a single currencies request,
 * and the list is filled in the batch's onFinish. dataLoaded stops repeat fetches until
 * onNewIntent clears it, and onPause cancels a running batch.
 */
package print.io;

import android.app.Activity;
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

import java.util.List;

import print.io.beans.Currency;
import print.io.beans.response.CurrenciesResponse;

import unnamed.Analytics;
import unnamed.AddressService;
import unnamed.AppUtils;
import unnamed.CurrencyListAdapter;
import unnamed.DialogRequest;
import unnamed.DialogUtils;
import unnamed.Logger;
import unnamed.RequestBatch;

public class ActivityCurrency extends ActivitySideMenu {

    private static final Logger LOG = new Logger(new Class[]{ActivityCurrency.class});

    // Variables ...............................................................

    private ListView currencyList;

    private EditText searchEditText;

    private TextWatcher searchWatcher;

    /**
     * True only after a fetch that returned currencies.
     */
    private boolean dataLoaded;

    /**
     * Kept so the next load or onPause can cancel it.
     */
    private RequestBatch fetchTask;

    private List<Currency> currencies;

    // Private methods .........................................................

    private void loadCurrencies() {
        // Returns at once after a successful load, so later resumes do not refetch.
        if (dataLoaded) {
            return;
        }
        AppUtils.startThread(new Runnable() {

            @Override
            public void run() {
                incrementProgress();
                // A batch from an earlier load is cancelled before fetchTask is replaced.
                if (fetchTask != null) {
                    fetchTask.cancel();
                }
                awaitLoaderThread();
                fetchTask = new RequestBatch(ActivityCurrency.this) {

                    @Override
                    public void onFinish() {
                        // An empty or missing list means the only request in the batch failed;
                        // dataLoaded stays false, so the next resume retries.
                        if (AppUtils.isCollectionEmpty(currencies)) {
                            DialogUtils.showApiError(ActivityCurrency.this);
                            LOG.warn("Something was not fetched by batch API call.");
                        } else {
                            LOG.info("Data fetched successfully.");
                            dataLoaded = true;
                            showCurrencies();
                        }
                    }

                    @Override
                    public void onReset() {
                        finish();
                    }

                };
                // The callback only stores the list; display waits for onFinish.
                AddressService.getAllCurrencies(fetchTask, ActivityCurrency.this, new DialogRequest<CurrenciesResponse>() {

                    @Override
                    public void onResponse(CurrenciesResponse response) {
                        currencies = response.getCurrencies();
                    }

                });
                fetchTask.start();
                decrementProgress();

            }

        });
    }

    private void showCurrencies() {
        // The currencies are shown in the order the response gave them, without sorting.
        currencyList.setAdapter(new CurrencyListAdapter(this, currencies));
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
        setContentView(R.layout.activity_currency);

        findViewById(R.id.layout_back_button).setOnClickListener(this);

        currencyList = (ListView) findViewById(R.id.listview_choose_currency);
        currencyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Currency currency = (Currency) currencyList.getAdapter().getItem(position);
                // A null item is ignored and the screen stays open.
                if (currency != null) {
                    setCurrency(currency);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

        });

        searchWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No adapter exists before the first successful load, so early typing filters
                // nothing.
                if (currencyList.getAdapter() != null) {
                    ((CurrencyListAdapter) currencyList.getAdapter()).getFilter().filter(s);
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
                // Done, an unspecified action, or an Enter key event hides the keyboard and
                // reports the event handled; anything else returns false.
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
                    AppUtils.hideKeyboard(ActivityCurrency.this, new View[]{searchEditText});
                    return true;
                } else {
                    return false;
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        ((EditText) findViewById(R.id.edittext_search)).removeTextChangedListener(searchWatcher);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clearing the flag makes the next onResume fetch the currencies again.
        dataLoaded = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling an unfinished batch leaves dataLoaded false, so the next onResume starts
        // over.
        if (fetchTask != null) {
            fetchTask.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(this).trackScreen("Select Currency");
        loadCurrencies();
    }

}

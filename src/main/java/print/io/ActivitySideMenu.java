/*
 * Serves as the base for activities that carry a configurable sliding side menu, a shared progress
 * dialog and the chosen country and currency. onCreate builds the full menu from the config's
 * button lists only when a subclass has already switched it on through setSideMenuActive. onResume
 * then wires the search, photo source buttons and cart badge, and starts a background thread that
 * resolves country and currency from preferences, the config or a user info request. setCountry
 * and setCurrency save a choice to preferences and the config, and drop held products when the
 * code changes. The resumed flag gates UI work: while it is false, progress calls only move a
 * counter and runOnUiOrQueue holds tasks until onPostResume.
 */
package print.io;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.response.CountriesResponse;
import print.io.beans.response.CurrenciesResponse;
import print.io.beans.response.UserInfoResponse;
import print.io.imageloader.MyImageView;
import print.io.network.RestClient;
import print.io.photosource.PhotoSource;
import print.io.piopublic.SideMenuButton;
import print.io.piopublic.SideMenuInfoButton;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AddressService;
import unnamed.CartHolder;
import unnamed.CartManager;
import unnamed.SdkProperties;
import unnamed.DialogUtils;
import unnamed.ImageLoader;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.MutableRef;
import unnamed.ProductListAdapter;
import unnamed.ResultHandler;
import unnamed.StringUtils;
import unnamed.AppUtils;

public class ActivitySideMenu extends SlidingFragmentActivity implements View.OnClickListener {

  private final Logger logger = new Logger(getClass(), ActivitySideMenu.class);

  /**
   * Catalogue used by the side menu search. It is null until setProducts and again after
   * clearProducts, and while null the side search never switches to the result list.
   */
  private List<Product> products;
  private Country country;
  private Currency currency;
  /**
   * True from onCreate and onResume until onPause, onBackPressed or finish. While false, progress
   * calls only adjust the counter, and runOnUiOrQueue queues instead of running.
   */
  private boolean resumed = false;
  protected LayoutInflater inflater;
  private Runnable showProgressRunnable;
  private Runnable hideProgressRunnable;
  private LoadingDialog progressDialog;
  /**
   * Number of outstanding progress requests. The dialog stays up while it is above zero, and
   * onResume uses it to decide whether the dialog should be showing.
   */
  private AtomicInteger progressCounter = new AtomicInteger(0);
  /**
   * A quarter of the screen width, used as the load width for the country flag; a 1080 px wide
   * screen gives 270.
   */
  private int flagWidth;
  /**
   * Tasks held while not resumed. Access is synchronized on the list itself, and onPostResume runs
   * them in the order they were added.
   */
  private List<Runnable> pendingRunnables = new LinkedList<Runnable>();
  private PIOConfig config;

  /**
   * The menu's own box only starts a search: its first character is moved into searchField, which
   * then drives the filter.
   */
  private EditText sideMenuSearchField;
  private EditText searchField;
  private ImageView clearButton;
  private ListView sideMenuListView;
  /**
   * Last thread started by loadCountryAndCurrency; each onResume replaces it with a new one.
   */
  private Thread loaderThread;
  /**
   * Read by onCreate, so it has to be set before this class's onCreate runs, or the placeholder
   * menu is used.
   */
  private boolean sideMenuActive;
  private SlidingMenu.OnClosedListener onClosedListener;

  private TextWatcher sideSearchWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // Acts only on the first character and only once products are set. Typing, say, "m" hides
      // the menu's scroll view, shows the result list and turns the search icon into a clear
      // button.
      if (products != null && s.length() == 1) {
        findViewById(R.id.scroll_view_side_menu).setVisibility(View.GONE);
        findViewById(R.id.layout_for_listview).setVisibility(View.VISIBLE);
        clearButton.setImageResource(R.drawable.icon_x);
        // The adapter is built once and kept, so later searches reuse it and only refilter.
        if (sideMenuListView.getAdapter() == null)
          sideMenuListView.setAdapter(new ProductListAdapter(ActivitySideMenu.this, products, -1));
        // Clearing before the watcher is attached keeps this empty text from triggering the revert
        // in searchWatcher; attaching before the append makes the appended character run the first
        // filter.
        searchField.setText("");
        searchField.addTextChangedListener(searchWatcher);
        searchField.append(s.toString());
        searchField.requestFocus();
      }
    }
  };

  private TextWatcher searchWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Every change refilters the adapter, including the change to empty text.
      if (sideMenuListView != null && sideMenuListView.getAdapter() != null) {
        ((ProductListAdapter) sideMenuListView.getAdapter()).getFilter().filter(s);
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // Empty text restores the menu view and detaches this watcher, so the next first character
      // attaches exactly one copy again. Clearing sideMenuSearchField here reaches
      // sideSearchWatcher with length 0, which does nothing.
      if (s.length() == 0) {
        clearButton.setImageResource(R.drawable.icon_search_b);
        searchField.removeTextChangedListener(searchWatcher);
        findViewById(R.id.scroll_view_side_menu).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_for_listview).setVisibility(View.GONE);
        sideMenuSearchField.setText("");
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Config and SDK properties are loaded first because the theme depends on a config flag, and
    // setTheme comes before super.onCreate so it is in place before any views are created.
    config = PIO.ensureConfig(this);
    SdkProperties.ensureLoaded(this);

    if (config.isHideStatusBar()) {
      setTheme(R.style.ThemePrintIONoStatusBar);
    } else {
      setTheme(R.style.ThemePrintIO);
    }
    super.onCreate(savedInstanceState);

    // Marked resumed here already, so progress and runOnUiOrQueue calls made during setup act at
    // once instead of waiting for onResume.
    resumed = true;
    flagWidth = AppUtils.getScreenWidth(this) / 4;
    progressDialog = new LoadingDialog(this);
    progressDialog.setCancelable(true);
    // Cancelling the loading dialog, for example with the back key, finishes the activity through
    // dismissActivity.
    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
        dismissActivity();
      }
    });
    // Start from the values saved in preferences; the loader thread started in onResume may
    // replace them.
    currency = loadSavedCurrency();
    country = loadSavedCountry();

    inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    // The full menu needs both the subclass opt-in and the config switch. Otherwise a placeholder
    // layout is attached and sliding is turned off, so the menu cannot be dragged open.
    if (sideMenuActive && config.isSideMenuEnabled()) {
      setBehindContentView(R.layout.side_menu);
      List<SideMenuButton> sideMenuButtonsTop = config.getSideMenuButtonsTop();
      if (sideMenuButtonsTop != null) {
        LinearLayout linearLayoutTopButtons = (LinearLayout) findViewById(R.id.linearlayout_top_buttons);
        // Each button layout is inflated straight into the container, in config order, followed by
        // a separator line; SHARE_WITH_IMAGE adds only a separator.
        for (SideMenuButton sideMenuButtonTop : sideMenuButtonsTop) {
          switch (sideMenuButtonTop) {
            case PRODUCTS:
              inflater.inflate(R.layout.side_menu_button_products, linearLayoutTopButtons, true);
              inflater.inflate(R.layout.side_menu_separator_line, linearLayoutTopButtons, true);
              break;
            case FEATURED_PRODUCTS:
              inflater.inflate(R.layout.side_menu_button_featured_products, linearLayoutTopButtons, true);
              inflater.inflate(R.layout.side_menu_separator_line, linearLayoutTopButtons, true);
              break;
            case EMAIL_SUPPORT:
              inflater.inflate(R.layout.side_menu_button_email_support, linearLayoutTopButtons, true);
              inflater.inflate(R.layout.side_menu_separator_line, linearLayoutTopButtons, true);
              break;
            case VIEW_CART:
              inflater.inflate(R.layout.side_menu_button_view_cart, linearLayoutTopButtons, true);
              inflater.inflate(R.layout.side_menu_separator_line, linearLayoutTopButtons, true);
              break;
            case HELP:
              inflater.inflate(R.layout.side_menu_button_help, linearLayoutTopButtons, true);
              inflater.inflate(R.layout.side_menu_separator_line, linearLayoutTopButtons, true);
              break;
            case EXIT:
              inflater.inflate(R.layout.side_menu_button_exit_sdk, linearLayoutTopButtons, true);
              inflater.inflate(R.layout.side_menu_separator_line, linearLayoutTopButtons, true);
              break;
            case SEARCH_BAR:
              inflater.inflate(R.layout.side_menu_button_search, linearLayoutTopButtons, true);
              inflater.inflate(R.layout.side_menu_separator_line, linearLayoutTopButtons, true);
              break;
            case SHARE_WITH_IMAGE:
              inflater.inflate(R.layout.side_menu_separator_line, linearLayoutTopButtons, true);
              break;
          }
        }
      }

      // Each option row is clickable only when the config lets that value change, and the whole
      // options block is hidden when neither can change.
      findViewById(R.id.layout_change_country).setClickable(config.isChangeableCountry());
      findViewById(R.id.layout_change_currency).setClickable(config.isChangeableCurrency());

      if (!config.isChangeableCountry() && !config.isChangeableCurrency())
        findViewById(R.id.layout_side_menu_options).setVisibility(View.GONE);

      setupAccountButtons();

      List<SideMenuInfoButton> sideMenuInfoButtons = config.getSideMenuInfoButtons();
      if (sideMenuInfoButtons != null) {
        LinearLayout linearLayoutInfoButtons = (LinearLayout) findViewById(R.id.linearlayout_info_buttons);
        // The info container is made visible only when there is at least one button; an empty list
        // leaves it as the layout defines it.
        if (sideMenuInfoButtons.size() != 0)
          linearLayoutInfoButtons.setVisibility(View.VISIBLE);
        for (SideMenuInfoButton sideMenuInfoButton : sideMenuInfoButtons) {
          switch (sideMenuInfoButton) {
            case ABOUT:
              inflater
                  .inflate(R.layout.side_menu_info_button_about, linearLayoutInfoButtons, true);
              inflater.inflate(R.layout.side_menu_separator_line, linearLayoutInfoButtons, true);
              break;
            case HOW_IT_WORKS:
              inflater.inflate(R.layout.side_menu_info_button_how_it_works, linearLayoutInfoButtons,
                  true);
              inflater.inflate(R.layout.side_menu_separator_line, linearLayoutInfoButtons, true);
              break;
            case PRICING_CHART:
              inflater.inflate(R.layout.side_menu_info_button_pricing_chart, linearLayoutInfoButtons,
                  true);
              inflater.inflate(R.layout.side_menu_separator_line, linearLayoutInfoButtons, true);
              break;
            case PAST_ORDERS:
              inflater.inflate(R.layout.side_menu_info_button_past_orders, linearLayoutInfoButtons,
                  true);
              inflater.inflate(R.layout.side_menu_separator_line, linearLayoutInfoButtons, true);
              break;
            case SHARE_APP:
              inflater.inflate(R.layout.side_menu_info_button_share_app, linearLayoutInfoButtons, true);
              inflater.inflate(R.layout.side_menu_separator_line, linearLayoutInfoButtons, true);
              break;
            case RATE_APP:
              inflater.inflate(R.layout.side_menu_info_button_rate_app, linearLayoutInfoButtons, true);
              inflater.inflate(R.layout.side_menu_separator_line, linearLayoutInfoButtons, true);
              break;
            case LIKE_US_FB:
              inflater.inflate(R.layout.side_menu_info_button_like_us_fb, linearLayoutInfoButtons,
                  true);
              inflater.inflate(R.layout.side_menu_separator_line, linearLayoutInfoButtons, true);
              break;
          }
        }
      }

      AppUtils.setViewsVisible(!config.isVersionHiddenInSideMenu(), findViewById(R.id.linearlayout_version));
      ((TextView) findViewById(R.id.textview_version)).setText(getString(R.string.version, "2.1.11"));

      // Behind offset comes from preferences and is 100 when nothing is stored; right mode moves
      // the menu to the right edge.
      getSlidingMenu().setBehindOffset(getSideBarOffset());
      if (config.isRightSideMenu())
        getSlidingMenu().setMode(SlidingMenu.RIGHT);
    } else {
      setBehindContentView(R.layout.side_menu_dummy);
      disableSlidingMenu();
    }

    // Created once so incrementProgress and decrementProgress can post the same instances from
    // background threads.
    showProgressRunnable = new Runnable() {

      @Override
      public void run() {
        showProgressDialog();
      }
    };
    hideProgressRunnable = new Runnable() {

      @Override
      public void run() {
        hideProgressDialog();
      }
    };
  }

  /**
   * Labels the button from the source's current login state and makes a click toggle it. An
   * authorized source logs out at once and is relabelled; otherwise login starts and its callback
   * relabels when done.
   */
  private void setupPhotoSourceButton(final TextView button, final PhotoSource source) {
    updatePhotoSourceButton(button, source);
    button.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (source.isAuthorized(ActivitySideMenu.this)) {
          // For a source named Foo the label reads "Side Menu - Photosource - Foo - Logout"; the
          // same text is used as action and label.
          final String eventString =
              String.format("Side Menu - Photosource - %s - Logout", source.getName(ActivitySideMenu.this));
          Analytics.getInstance(ActivitySideMenu.this).trackEvent(
              new AnalyticsEvent("Side Menu Buttons", eventString, eventString, 0));
          source.logout(ActivitySideMenu.this);
          updatePhotoSourceButton(button, source);
        } else {
          final String eventString =
              String.format("Side Menu - Photosource - %s - Login", source.getName(ActivitySideMenu.this));
          Analytics.getInstance(ActivitySideMenu.this).trackEvent(
              new AnalyticsEvent("Side Menu Buttons", eventString, eventString, 0));
          source.login(ActivitySideMenu.this, new PhotoSource.AuthorizationCompleteCallback() {

            @Override
            public void call(boolean isCanceled, final boolean success, final String error) {
              // A cancelled login changes nothing. The callback may arrive on another thread, so
              // relabelling is posted to the UI thread.
              if (!isCanceled) {
                runOnUiThread(new Runnable() {

                  @Override
                  public void run() {
                    updatePhotoSourceButton(button, source);
                    Runnable showMessage = new Runnable() {

                      @Override
                      public void run() {
                        if (success) {
                          DialogUtils.showMessage(ActivitySideMenu.this, getString(
                              R.string.successful_login_to_photo_source, source.getName(ActivitySideMenu.this)));
                        } else if (StringUtils.isNotEmpty(error)) {
                          DialogUtils.showMessage(ActivitySideMenu.this, error);
                        }
                      }
                    };
                    // The message goes through runOnUiOrQueue so that, if the login flow left this
                    // activity paused, it shows after resume. A failure with an empty error shows
                    // nothing.
                    runOnUiOrQueue(showMessage);
                  }
                });
              }
            }
          });
        }
      }
    });
  }

  /**
   * Blocks the calling thread until the country and currency loader finishes, starting one first
   * if none was started yet. An interrupt is printed and ends the wait early.
   */
  protected void awaitLoaderThread() {
    if (loaderThread == null)
      loadCountryAndCurrency();

    try {
      loaderThread.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  // Resolves the country and currency from the config or the user info on a background thread.
  private void loadCountryAndCurrency() {
    loaderThread = AppUtils.startThread(new Runnable() {

      @Override
      public void run() {
        // Re-read from preferences so choices saved by another screen since onCreate are seen.
        currency = loadSavedCurrency();
        country = loadSavedCountry();
        final MutableRef<UserInfoResponse> userInfoRef = new MutableRef<UserInfoResponse>();
        final String countryCodeFromConfig = config.getCountryCode();
        final String currencyCodeFromConfig = config.getCurrencyCode();

        // && binds tighter than ||, so user info is fetched when the country has neither a config
        // code nor a saved value, or when the same holds for the currency.
        if (StringUtils.isEmpty(countryCodeFromConfig) && country == null || StringUtils.isEmpty(currencyCodeFromConfig) && currency == null) {
          // Each REST runnable runs on its own thread and is joined, so this loader thread waits
          // for it. The response is kept only when the handler reports both success and cached.
          Runnable userInfoRunnable =
              RestClient.getUserInfo(ActivitySideMenu.this, getLanguage(), new ResultHandler<UserInfoResponse>() {

                @Override
                public void onResult(boolean success, boolean cached, int status,
                    UserInfoResponse result) {
                  if (success && cached) {
                    userInfoRef.value = result;
                  }
                }
              });

          try {
            Thread thread = AppUtils.startThread(userInfoRunnable);
            thread.join();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

        String countryCodeFromIP = null;

        // The user info code, normalized, is used only when the config has none and no country is
        // saved; otherwise the config code is taken, which may be empty and then skips the lookup.
        if (StringUtils.isEmpty(countryCodeFromConfig) && country == null && userInfoRef.value != null) {
            countryCodeFromIP = StringUtils.normalize(userInfoRef.value.getCountryCode());
        } else {
            countryCodeFromIP = countryCodeFromConfig;
        }

        // A list is fetched only for a non-empty code that differs from the current country,
        // ignoring case. Saved "US" with code "us" makes no request; no saved country with code
        // "de" does.
        boolean loadCountries =
            (StringUtils.isNotEmpty(countryCodeFromIP) && (null == country || !country.getCode()
                .equalsIgnoreCase(countryCodeFromIP)));

        if (loadCountries) {
          final MutableRef<List<Country>> countriesRef = new MutableRef<List<Country>>();
          Runnable runnable =
              RestClient.getAllCountries(ActivitySideMenu.this, getLanguage(),
                  new ResultHandler<CountriesResponse>() {

                    @Override
                    public void onResult(boolean success, boolean cached, int status,
                        CountriesResponse result) {
                      // A failed request leaves the list null, so the country stays as it is.
                      if (success && cached)
                        countriesRef.value = result.getCountries();
                    }
                  });

          try {
            Thread thread = AppUtils.startThread(runnable);
            thread.join();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }

          // The first entry whose code matches, ignoring case, goes through setCountry, which
          // saves it and may clear products; no match leaves the country as it was.
          if (countriesRef.value != null) {
            for (Country country : countriesRef.value) {
              if (country.getCode().equalsIgnoreCase(countryCodeFromIP)) {
                setCountry(country);
                break;
              }
            }
          }
        }

        String currencyCodeFromIP = null;

        // Same choice as for the country, but the user info currency code is taken as returned,
        // without normalizing.
        if (StringUtils.isEmpty(currencyCodeFromConfig) && currency == null && userInfoRef.value != null) {
           currencyCodeFromIP = userInfoRef.value.getCurrencyCode();
        } else {
            currencyCodeFromIP = currencyCodeFromConfig;
        }

        // Same rule as for countries: a non-empty code that differs from the current currency,
        // compared ignoring case.
        boolean loadCurrencies =
            (StringUtils.isNotEmpty(currencyCodeFromIP) && (null == currency || !currency
                .getCode().equalsIgnoreCase(currencyCodeFromIP)));

        if (loadCurrencies) {
          final MutableRef<List<Currency>> currenciesRef = new MutableRef<List<Currency>>();
          Runnable runnable =
              RestClient.getAllCurrencies(ActivitySideMenu.this, getLanguage(),
                  new ResultHandler<CurrenciesResponse>() {

                    @Override
                    public void onResult(boolean success, boolean cached, int status,
                        CurrenciesResponse result) {
                      if (success && cached)
                        currenciesRef.value = result.getCurrencies();
                    }
                  });

          try {
            Thread thread = AppUtils.startThread(runnable);
            thread.join();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }

          // The first matching currency goes through setCurrency, which may also clear products
          // and call reloadAfterCurrencyChange.
          if (currenciesRef.value != null) {
            for (Currency currency : currenciesRef.value) {
              if (currency.getCode().equalsIgnoreCase(currencyCodeFromIP)) {
                setCurrency(currency);
                break;
              }
            }
          }
        }

        // Views are refreshed at the end of every run, whether or not anything changed.
        refreshCountryAndCurrencyViews();
      }
    });
  }

  /**
   * Shows logout for an authorized source and login otherwise, with the source's side menu icon on
   * the left.
   */
  private void updatePhotoSourceButton(TextView button, PhotoSource source) {
    if (source.isAuthorized(this)) {
      button.setText(R.string.logout);
    } else {
      button.setText(R.string.login);
    }
    button.setCompoundDrawablesWithIntrinsicBounds(source.getSideMenuIcon(this), null, null, null);
  }

  /**
   * Returns early when the full menu was not built, since these views exist only in its layout;
   * the update is posted because the loader thread calls this.
   */
  private void refreshCountryAndCurrencyViews() {
    if (!sideMenuActive || !config.isSideMenuEnabled())
      return;

    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        // The "{1}" placeholder is cut from the currency format so only the symbol remains; a
        // format of "€{1}" shows as "€".
        if (currency != null)
          ((TextView) findViewById(R.id.text_view_change_currency)).setText(currency.getFormat()
              .replace("{1}", ""));
        if (country != null) {
          MyImageView imageViewCountry = (MyImageView) findViewById(R.id.image_view_country);
          ImageLoader.displayDefault(ActivitySideMenu.this, country.getFlagUrl(), imageViewCountry,
              R.drawable.placeholder_flag, flagWidth, null);
        }
      }
    });
  }

  /**
   * Reads the JSON stored under "COUNTRY", with an empty string when absent, and parses it with
   * Country.fromJson.
   */
  private Country loadSavedCountry() {
    SharedPreferences sharedPreferences = getPreferences();
    String json = sharedPreferences.getString("COUNTRY", "");
    return Country.fromJson(json);
  }

  /**
   * Same as loadSavedCountry, for the "CURRENCY" key.
   */
  private Currency loadSavedCurrency() {
    SharedPreferences sharedPreferences = getPreferences();
    String json = sharedPreferences.getString("CURRENCY", "");
    return Currency.fromJson(json);
  }

  /**
   * Created lazily and reused, so the menu holds a single listener; closing the menu hides the
   * keyboard for both search fields.
   */
  private SlidingMenu.OnClosedListener getOnClosedListener() {
    if (onClosedListener == null)
      onClosedListener = new SlidingMenu.OnClosedListener() {
        @Override
        public void onClosed() {
          AppUtils.hideKeyboard(ActivitySideMenu.this, sideMenuSearchField, searchField);
        }
      };
    return onClosedListener;
  }

  // Runs the task right away while resumed, otherwise queues it until onPostResume.
  protected void runOnUiOrQueue(final Runnable runnable) {
    if (resumed) {
      if (Looper.myLooper() == Looper.getMainLooper()) {
        runnable.run();
      } else {
        runOnUiThread(runnable);
      }
    } else {
      // Locked on the list itself because onPostResume drains it under the same lock.
      synchronized (pendingRunnables) {
        pendingRunnables.add(runnable);
      }
    }
  }

  /**
   * Saves the country, copies its code into the config and keeps it in the field, returning
   * whether the code changed. The change is judged against the saved copy, not the field: with
   * nothing saved the code is compared with "", so any first choice counts. A null country changes
   * nothing and returns false.
   */
  protected boolean setCountry(Country country) {
    boolean countryChanged = false;
    if (null != country) {
      Country oldCountry = loadSavedCountry();
      countryChanged = !country.getCode().equalsIgnoreCase(oldCountry != null ? oldCountry.getCode() : "");
      // commit writes synchronously, so a loadSavedCountry right after this sees the new value.
      getPreferences().edit().putString("COUNTRY", country.toJson())
      .commit();
      config.setCountryCode(country.getCode());
      this.country = country;
    }

    // On a change, the address cache and the held product list are dropped.
    if (countryChanged) {
      AddressService.clearCache();
      clearProducts();
    }

    return countryChanged;
  }

  /**
   * Mirrors setCountry for the currency, with the same rule for detecting a change against the
   * saved copy and the same null handling.
   */
  protected boolean setCurrency(Currency currency) {
    boolean currencyChanged = false;
    if (null != currency) {
      Currency oldCurrency = loadSavedCurrency();
      currencyChanged = !currency.getCode().equalsIgnoreCase(oldCurrency != null ? oldCurrency.getCode() : "");
      getPreferences().edit().putString("CURRENCY", currency.toJson())
      .commit();
      config.setCurrencyCode(currency.getCode());
      this.currency = currency;
    }

    if (currencyChanged) {
      AddressService.clearCache();
      clearProducts();
      // Unlike a country change, a currency change also calls reloadAfterCurrencyChange, which by
      // default empties CartHolder and prices the cart again in the new currency.
      reloadAfterCurrencyChange();
    }

    return currencyChanged;
  }

  /**
   * Besides dropping the list, this turns off the side menu search until setProducts supplies a
   * new one.
   */
  protected void clearProducts() {
    products = null;
  }

  protected void setProducts(List<Product> products) {
    this.products = products;
  }

  /**
   * Has to be called before this class's onCreate, which reads the flag once to choose between the
   * full and placeholder menu.
   */
  protected void setSideMenuActive(boolean active) {
    this.sideMenuActive = active;
  }

  /**
   * Blocks touch both above and behind the menu and turns off sliding for the content and the
   * action bar.
   */
  protected void disableSlidingMenu() {
    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    getSlidingMenu().setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);
    getSlidingMenu().setSlidingEnabled(false);
    setSlidingActionBarEnabled(false);
  }

  protected ShoppingCart getShoppingCart() {
    return CartManager.get(this);
  }

  /**
   * Clears resumed before finishing so late progress calls only adjust the counter and queued
   * tasks wait.
   */
  @Override
  public void finish() {
    resumed = false;
    super.finish();
  }

  /**
   * Sends the "CART_CHANGED" local broadcast only when the saved and current carts differ in item
   * count, then syncs; a change that keeps the count the same sends no broadcast.
   */
  protected void syncCart() {
    if (CartManager.getSavedCart(ActivitySideMenu.this).getItems().size() != getShoppingCart()
        .getItems().size()) {
      Intent intent = new Intent("PIO_SDK_EVENTS");
      intent.putExtra("TYPE", "CART_CHANGED");
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    CartManager.sync(ActivitySideMenu.this);
  }

  /**
   * Does nothing when the full menu was not built or the config hides photo sources. Only sources
   * marked visible in the side menu are used, in config order.
   */
  protected void setupAccountButtons(){
    if (!sideMenuActive || !config.isSideMenuEnabled() || config.isPhotoSourcesHiddenInSideMenu()) {
      return;
    }
    List<PhotoSource> photoSources = new ArrayList<PhotoSource>();

    if (config.getPhotoSources() != null) {
      for (PhotoSource source : config.getPhotoSources()) {
        if (source.isVisibleInSideMenu())
          photoSources.add(source);
      }
    }

    if (!photoSources.isEmpty()) {
      findViewById(R.id.linearlayout_accounts).setVisibility(View.VISIBLE);
      LinearLayout linearLayoutAccountRow1 = (LinearLayout) findViewById(R.id.layout_row_1);
      LinearLayout linearLayoutAccountRow2 = (LinearLayout) findViewById(R.id.layout_row_2);
      LinearLayout linearLayoutAccountRow3 = (LinearLayout) findViewById(R.id.layout_row_3);
      // At most six buttons, two per row at children 0 and 3. With three sources, row 2 child 0
      // gets the third, row 1 child 3 the second and row 1 child 0 the first, and rows 1 and 2
      // become visible.
      int size = photoSources.size();
      if (size > 6)
        size = 6;
      // Cases fall through so every source up to the count gets a button.
      switch (size) {
        case 6:
          setupPhotoSourceButton((TextView) linearLayoutAccountRow3.getChildAt(3), photoSources.get(5));
        case 5:
          setupPhotoSourceButton((TextView) linearLayoutAccountRow3.getChildAt(0), photoSources.get(4));
          linearLayoutAccountRow3.setVisibility(View.VISIBLE);
        case 4:
          setupPhotoSourceButton((TextView) linearLayoutAccountRow2.getChildAt(3), photoSources.get(3));
        case 3:
          setupPhotoSourceButton((TextView) linearLayoutAccountRow2.getChildAt(0), photoSources.get(2));
          linearLayoutAccountRow2.setVisibility(View.VISIBLE);
        case 2:
          setupPhotoSourceButton((TextView) linearLayoutAccountRow1.getChildAt(3), photoSources.get(1));
        case 1:
          setupPhotoSourceButton((TextView) linearLayoutAccountRow1.getChildAt(0), photoSources.get(0));
          linearLayoutAccountRow1.setVisibility(View.VISIBLE);
          break;
      }
    }
  }

  public SharedPreferences getPreferences() {
    return AppUtils.getAppPreferences(this);
  }

  /**
   * Updates the title bar badge and the side menu badge from the current cart's item count; either
   * is skipped when its view is not in the layout.
   */
  public void updateCartBadge() {
    ImageView imageViewCart = (ImageView) findViewById(R.id.imageview_cart);
    TextView textViewOverlayNumCartItems = (TextView) findViewById(R.id.textview_overlay_num_items);
    TextView textViewOverlayNumCartItemsSideMenu =
        (TextView) findViewById(R.id.textview_overlay_num_items_side_menu);
    int cartSize = getShoppingCart().getItems().size();

    if (imageViewCart != null && textViewOverlayNumCartItems != null) {
      if (cartSize == 0) {
        textViewOverlayNumCartItems.setVisibility(View.GONE);
      } else if (imageViewCart.getVisibility() == View.VISIBLE) {
        textViewOverlayNumCartItems.setText(Integer.toString(cartSize));
        textViewOverlayNumCartItems.setVisibility(View.VISIBLE);
      }
    }
    if (textViewOverlayNumCartItemsSideMenu != null) {
      if (cartSize == 0) {
        textViewOverlayNumCartItemsSideMenu.setVisibility(View.GONE);
      } else {
        textViewOverlayNumCartItemsSideMenu.setText(Integer.toString(cartSize));
        textViewOverlayNumCartItemsSideMenu.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Shows the dialog only while resumed, but counts every call so onResume can show it later.
   */
  private void showProgressDialog() {
    synchronized (this) {
      if (resumed && !progressDialog.isShowing())
        progressDialog.show();
      progressCounter.incrementAndGet();
    }
  }

  private void hideProgressDialog() {
    synchronized (this) {
      // Two shows then one hide leave the counter at 1 and the dialog up; the second hide reaches
      // 0 and dismisses. A third hide would reach -1, which is reset to 0 and logged.
      if (progressCounter.decrementAndGet() <= 0) {
        if (resumed && progressDialog.isShowing())
          progressDialog.dismiss();
        if (progressCounter.get() < 0) {
          progressCounter.set(0);
          logger.log("Progress dialog is dismissed more times than it was shown.");
        }
      }
    }
  }

  /**
   * Callable from any thread. Off the main thread it posts the show while resumed and otherwise
   * only raises the counter, leaving onResume to show the dialog.
   */
  public void incrementProgress() {
    synchronized (this) {
      if (Looper.myLooper() != Looper.getMainLooper()) {
        if (resumed) {
          runOnUiThread(showProgressRunnable);
        } else {
          progressCounter.incrementAndGet();
        }
      } else {
        showProgressDialog();
      }
    }
  }

  /**
   * Counterpart of incrementProgress; off the main thread while not resumed it only lowers the
   * counter, and onResume dismisses the dialog if the count has reached zero.
   */
  public void decrementProgress() {
    synchronized (this) {
      if (Looper.myLooper() != Looper.getMainLooper()) {
        if (resumed) {
          runOnUiThread(hideProgressRunnable);
        } else {
          progressCounter.decrementAndGet();
        }
      } else {
        hideProgressDialog();
      }
    }
  }

  public boolean isActivityResumed() {
    return resumed;
  }

  /**
   * The package is the text before the last dot, so "com.example.app.MainActivity" gives
   * "com.example.app". A name without a dot makes substring throw, and an unset name throws the
   * RuntimeException below.
   */
  protected void exitHostApp() {
    String hostAppActivity = config.getHostAppActivity();
    if (hostAppActivity != null) {
      Intent intent = new Intent();
      String packageName = hostAppActivity.substring(0, hostAppActivity.lastIndexOf("."));
      intent.setComponent(new ComponentName(packageName, hostAppActivity));
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    } else {
      throw new RuntimeException(
          "HostAppActivity not set. Set host app activity using config.setHostAppActivity() method to be able to use EXIT button.");
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // These match the request codes used by onClickChangeCountry and onClickChangeCurrency, and a
    // successful pick closes the side menu (the catalogue's country drop-down opens the same
    // screen with the menu closed). Any other result goes to the active Facebook session, if
    // there is one.
    if (requestCode == 49156
        || requestCode == 49155) {
      if (resultCode == Activity.RESULT_OK) {
        showContent();
      }
    } else {
      Session session = Session.getActiveSession();
      if (session != null) {
        session.onActivityResult(this, requestCode, resultCode, data);
      }
    }
  }

  /**
   * Clears resumed before the default back handling so work arriving during teardown is counted or
   * queued rather than shown.
   */
  @Override
  public void onBackPressed() {
    resumed = false;
    super.onBackPressed();
  }

  /**
   * Handles the title bar's back button and both menu icons, so either menu side uses the same
   * toggle.
   */
  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.layout_back_button) {
      onBackPressed();
    } else if (id == R.id.imageview_menu) {
      onClickMenu(v);
    } else if (id == R.id.imageview_menu_right) {
      onClickMenu(v);
    }
  }

  public void onClickAboutPartner(View view) {
    Analytics.getInstance(this).trackEvent(
        new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - About", "Side Menu Info - About", 0));
    startActivity(new Intent(this, ActivityAbout.class));
  }

  public void onClickChangeCountry(View view) {
    Analytics.getInstance(this).trackEvent(
        new AnalyticsEvent("Side Menu Buttons", "Change Country", "Change Country", 0));
    Intent intent = new Intent(this, ActivityCountry.class);
    startActivityForResult(intent, 49156);
  }

  public void onClickChangeCurrency(View view) {
    Analytics.getInstance(this).trackEvent(
        new AnalyticsEvent("Side Menu Buttons", "Change Currency", "Change Currency", 0));
    Intent intent = new Intent(this, ActivityCurrency.class);
    startActivityForResult(intent, 49155);
  }

  /**
   * Only records the event and shows the coming_soon message.
   */
  public void onClickChangeLanguage(View view) {
    Analytics.getInstance(this).trackEvent(
        new AnalyticsEvent("Side Menu Buttons", "Change Language", "Change Language", 0));
    DialogUtils.showMessage(this, getString(R.string.coming_soon));
  }

  /**
   * Clearing searchField with searchWatcher still attached fires its empty-text branch, which
   * restores the menu view before the watcher is removed.
   */
  public void onClickClearText(View view) {
    if(sideMenuSearchField != null) {
      sideMenuSearchField.setText("");
      searchField.setText("");
      searchField.removeTextChangedListener(searchWatcher);
    }
  }

  /**
   * toggle runs first so the menu is flipped before the mail chooser opens; the mailto address
   * comes from the config.
   */
  public void onClickEmailSupport(View view) {
    Analytics.getInstance(this).trackEvent(
        new AnalyticsEvent("Side Menu Buttons", "Side Menu - Email Support", "Side Menu - Email Support", 0));
    toggle();
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    intent.setData(Uri.fromParts("mailto", config.getSupportEmail(), null));
    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_support));
    startActivity(Intent.createChooser(intent, getString(R.string.email_support)));
  }

  /**
   * Throws when the config has no host activity, as exitHostApp does.
   */
  public void onClickExitSDK(View view) {
    Analytics.getInstance(this).trackEvent(
        new AnalyticsEvent("Side Menu Buttons", "Side Menu - Exit", "Side Menu - Exit", 0));
    exitHostApp();
  }

  /**
   * Inside ActivityFeaturedProducts it only flips the view when that screen shows all products;
   * elsewhere it opens that screen, reusing an existing instance through CLEAR_TOP and SINGLE_TOP.
   */
  public void onClickFeaturedProducts(View view) {
    Analytics.getInstance(this).trackEvent(
        new AnalyticsEvent("Side Menu Buttons", "Side Menu - Featured Products", "Side Menu - Featured Products", 0));
    toggle();
    if (this instanceof ActivityFeaturedProducts) {
      if (!((ActivityFeaturedProducts) this).isShowingFeaturedProducts())
        ((ActivityFeaturedProducts) this).onClickToggleFeaturedAllProducts(null);
    } else {
      Intent intent = new Intent(this, ActivityFeaturedProducts.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(intent);
    }
  }

  /**
   * Closes or opens the menu, then starts the help screen.
   */
  public void onClickGeneralHelp(View view) {
    Analytics.getInstance(this).trackEvent(
        new AnalyticsEvent("Side Menu Buttons", "Side Menu - Help", "Side Menu - Help", 0));
    toggle();
    startActivity(new Intent(this, ActivityHelp.class));
  }

  /**
   * Shows the help text in an info dialog without recording an analytics event.
   */
  public void onClickHelp(View view) {
    DialogUtils.showInfoDialog(this, getString(R.string.help_text));
  }

  public void onClickHowItWorks(View view) {
    Analytics.getInstance(this).trackEvent(
        new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - How it Works", "Side Menu Info - How it Works",
            0));
    startActivity(new Intent(this, ActivityHowItWorks.class));
  }

  public void onClickLike(View view) {
    Analytics.getInstance(this).trackEvent(
        new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - Like Us on Facebook", "Side Menu Info - Like Us on Facebook",
            0));
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getFacebookPageUrl())));
  }

  /**
   * Ignored when the config disables the side menu, so no event is recorded either.
   */
  public void onClickMenu(View view) {
    if (config.isSideMenuEnabled()) {
      Analytics.getInstance(this).trackEvent(
          new AnalyticsEvent("Side Menu Buttons", "Side Menu Open/Close Button", "Side Menu Open/Close Button", 0));
      toggle();
    }
  }

  /**
   * Only records the event and shows the coming_soon message.
   */
  public void onClickPastOrders(View view) {
    Analytics.getInstance(this).trackEvent(
        new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - Past Orders", "Side Menu Info - Past Orders", 0));
    DialogUtils.showMessage(this, getString(R.string.coming_soon));
  }

  /**
   * Only records the event and shows the coming_soon message.
   */
  public void onClickPricingChart(View view) {
    Analytics.getInstance(this).trackEvent(
        new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - Pricing Chart", "Side Menu Info - Pricing Chart", 0));
    DialogUtils.showMessage(this, getString(R.string.coming_soon));
  }

  /**
   * Inverse of onClickFeaturedProducts: flips only when featured products are showing, and a new
   * launch carries the SHOW_ALL_PRODUCTS extra.
   */
  public void onClickProducts(View view) {
    Analytics.getInstance(this).trackEvent(
        new AnalyticsEvent("Side Menu Buttons", "Side Menu - Products", "Side Menu - Products", 0));
    toggle();
    if (this instanceof ActivityFeaturedProducts) {
      if (((ActivityFeaturedProducts) this).isShowingFeaturedProducts())
        ((ActivityFeaturedProducts) this).onClickToggleFeaturedAllProducts(null);
    } else {
      Intent intent = new Intent(this, ActivityFeaturedProducts.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra("SHOW_ALL_PRODUCTS", true);
      startActivity(intent);
    }
  }

  /**
   * The ActivityNotFoundException is caught for devices with no app that can open the rate URL.
   */
  public void onClickRateOurApp(View view) {
    Analytics.getInstance(this).trackEvent(
        new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - Rate App", "Side Menu Info - Rate App", 0));
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getGooglePlayRateUrl()));
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends the share text as plain text through a chooser titled with the share_using string.
   */
  public void onClickShareApp(View view) {
    Analytics.getInstance(this).trackEvent(
        new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - Share App", "Side Menu Info - Share App", 0));
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_text));
    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
  }

  /**
   * CLEAR_TOP and SINGLE_TOP reuse an existing cart screen; it slides in from the right.
   */
  public void onClickShoppingCart(View view) {
    Intent intent = new Intent(this, ActivityShoppingCart.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  /**
   * Records the event and toggles the menu before opening the cart like the title bar button.
   */
  public void onClickShoppingCartSideMenuButton(View view) {
    Analytics.getInstance(this).trackEvent(
        new AnalyticsEvent("Side Menu Buttons", "Side Menu - View Cart", "Side Menu - View Cart", 0));
    toggle();
    onClickShoppingCart(view);
  }

  public void onClickStore(View view){
  }

  /**
   * The side search watcher is removed here because onResume adds it again; without this it would
   * be attached once more on each resume.
   */
  @Override
  public void onPause() {
    logger.log("onPause @" + Integer.toHexString(this.hashCode()));
    resumed = false;
    super.onPause();
    if(sideMenuSearchField!=null)
      sideMenuSearchField.removeTextChangedListener(sideSearchWatcher);
  }

  /**
   * The empty check outside the lock only skips locking; each task runs and is then removed, so
   * all tasks queued while paused run once, in order.
   */
  @Override
  protected void onPostResume() {
    super.onPostResume();
    if (!pendingRunnables.isEmpty()) {
      synchronized (pendingRunnables) {
        for (Iterator<Runnable> iter = pendingRunnables.iterator(); iter.hasNext();) {
          Runnable runnable = iter.next();
          runnable.run();
          iter.remove();
        }
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Sets resumed first so calls made during the rest of resume act directly, then refreshes
   * config, dialog, header, account buttons, country and currency, and the side menu search.
   */
  @SuppressLint("NewApi")
  @Override
  public void onResume() {
    logger.log("onResume @" + Integer.toHexString(this.hashCode()));
    resumed = true;

    // Config and properties are loaded again in case they were dropped while the activity was in
    // the background.
    config = PIO.ensureConfig(this);
    SdkProperties.ensureLoaded(this);

    // Brings the dialog in line with the counter, which may have changed while paused.
    synchronized (this) {
      if (progressCounter.get() <= 0 && progressDialog.isShowing()) {
        progressDialog.dismiss();
      } else if (progressCounter.get() > 0 && !progressDialog.isShowing())
        progressDialog.show();
    }

    // The extra is removed after use so a later resume of the same intent does not close the menu
    // again.
    if (getIntent().getBooleanExtra("CLOSE_SIDE_MENU", false)) {
      getIntent().removeExtra("CLOSE_SIDE_MENU");
      showContent(false);
    }

    super.onResume();

    View helpLayout = findViewById(R.id.layout_help);
    // A header colour of 0 leaves the layout's colours unchanged.
    if (config.getHeaderColor() != 0) {
      final View titlebar = findViewById(R.id.layout_titlebar);
      if (titlebar != null)
        titlebar.setBackgroundColor(config.getHeaderColor());
      if (helpLayout != null) {
        // Both gradient stops use the same colour, giving a flat fill with 4 px rounded corners.
        GradientDrawable helpDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
          config.getHeaderColor(), config.getHeaderColor()});
        helpDrawable.setCornerRadius(4f);
        // setBackground exists from Jelly Bean; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
          helpLayout.setBackground(helpDrawable);
        else
          helpLayout.setBackgroundDrawable(helpDrawable);
      }

    }

    // Hides the help panel and both help icons; each is skipped when the layout does not contain
    // it.
    if (!config.isShowHelp()) {
      if (helpLayout != null)
        helpLayout.setVisibility(View.GONE);

      View imageView = findViewById(R.id.imageview_question_mark);
      if (imageView != null)
        imageView.setVisibility(View.GONE);

      imageView = findViewById(R.id.imageview_info);
      if (imageView != null)
        imageView.setVisibility(View.GONE);
    }

    // Facebook app events are activated only for live applications.
    if (config.isLiveApplication()) {
      AppEventsLogger.activateApp(this, config.getFacebookAppId());
    }

    // Run on each resume so the login labels reflect sources authorized from other screens.
    setupAccountButtons();

    boolean refresh = false;

    // If another screen saved a different currency or country than this activity holds, held
    // products are dropped before the loader re-reads the saved values.
    if (null != currency && !currency.getCode().equalsIgnoreCase(loadSavedCurrency().getCode()))
      refresh = true;

    if (!refresh && null != country && !country.getCode().equalsIgnoreCase(loadSavedCountry().getCode()))
      refresh = true;

    if (refresh)
      clearProducts();

    // Starts a fresh loader each time and replaces loaderThread, which awaitLoaderThread then
    // joins.
    loadCountryAndCurrency();

    updateCartBadge();
    if(sideMenuActive && config.isSideMenuEnabled()){
      sideMenuListView = ((ListView) findViewById(R.id.list_view_side_menu));
      sideMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          Product product = (Product) sideMenuListView.getAdapter().getItem(position);
          if (null != product) {
            // The product from the app is cleared so the details screen loads by the id in the
            // intent.
            config.setProductFromApp(null);
            Intent intent = new Intent(ActivitySideMenu.this, ActivityProductDetails.class);
            intent.putExtra("PRODUCT_ID", product.getId());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
          }
        }
      });
      sideMenuSearchField = (EditText) findViewById(R.id.edittext_search_side_menu_button);
      clearButton = (ImageView) findViewById(R.id.imageview_clear_side_menu_button);
      if(sideMenuSearchField!=null) {
        sideMenuSearchField.setOnTouchListener(new View.OnTouchListener() {

          // Returning false leaves the touch to the EditText for focus and cursor; the event is
          // recorded only on ACTION_DOWN, once per touch.
          @SuppressLint("ClickableViewAccessibility")
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
              Analytics.getInstance(ActivitySideMenu.this).trackEvent(
                  new AnalyticsEvent("Side Menu Buttons", "Side Menu - Search Bar", "Side Menu - Search Bar", 0));
            }
            return false;
          }
        });
        // Attached here and removed in onPause, keeping one copy per resume.
        sideMenuSearchField.addTextChangedListener(sideSearchWatcher);
        searchField = (EditText) findViewById(R.id.edittext_search1);
        // The same lazily built listener is set each time.
        getSlidingMenu().setOnClosedListener(getOnClosedListener());
      }
    }
  }

  @Override
  protected void onStop() {
    logger.log("onStop @" + Integer.toHexString(this.hashCode()));
    super.onStop();
  }

  /**
   * Called from setCurrency only when the currency code changed; subclasses can override it.
   */
  protected void reloadAfterCurrencyChange(){
    CartHolder.clearAndReprice(this);
  }
  /**
   * Horizontal behind offset stored under "SIDEBAR_HOR_OFFSET", 100 when nothing is stored.
   */
  public int getSideBarOffset() {
    return getPreferences().getInt("SIDEBAR_HOR_OFFSET", 100);
  }

  public Country getCountry() {
    return country;
  }

  public Currency getCurrency() {
    return currency;
  }

  /**
   * config is loaded in onCreate before super.onCreate, so it is set by the time a subclass calls
   * this; the gear icon is applied after inflation because the menu icons must already exist.
   */
  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    if (config.isMenuIconGear())
      applyGearMenuIcon();
  }

  /**
   * Language stored under "LANGUAGE", falling back to the device's default language code such as
   * "en"; it is passed to every REST request in the loader.
   */
  public String getLanguage() {
    return getPreferences().getString("LANGUAGE", Locale.getDefault().getLanguage());
  }

  /**
   * Used by the progress dialog's cancel listener to leave the screen.
   */
  public void dismissActivity(){
    finish();
  }

  /**
   * Swaps the icon on whichever of the left and right menu buttons the layout contains.
   */
  protected void applyGearMenuIcon() {
    ImageView ivMenu = (ImageView) findViewById(R.id.imageview_menu);
    ImageView ivMenuRight = (ImageView) findViewById(R.id.imageview_menu_right);
    if (ivMenu != null)
      ivMenu.setImageResource(R.drawable.btn_menu_gear);
    if (ivMenuRight != null)
      ivMenuRight.setImageResource(R.drawable.btn_menu_gear);
  }
}

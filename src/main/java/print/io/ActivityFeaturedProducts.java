/*
 * Lists the catalogue in one of two views, a featured-first list or an all-products grid, with a
 * category drop-down, a search mode on the list and an optional shipping-country label. On each
 * resume, loadProducts either reuses the loaded data or, on a background thread, checks the cart's
 * age, fetches products through a RequestBatch, filters them and builds categories, then drops the
 * old adapters so that showProducts rebuilds them. showFeaturedProducts, searchMode and
 * selectedCategoryId survive reloads and decide what is drawn. Back steps out of search, then out
 * of the drop-down, then out of the non-default view, before it leaves.
 */
package print.io;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import print.io.beans.Product;
import print.io.beans.ProductCategory;
import print.io.beans.response.ProductsResponse;

import unnamed.AddressService;
import unnamed.AllProductsAdapter;
import unnamed.Analytics;
import unnamed.DialogRequest;
import unnamed.DialogUtils;
import unnamed.FeaturedProductsAdapter;
import unnamed.Logger;
import unnamed.ProductSearchAdapter;
import unnamed.RequestBatch;
import unnamed.SdkProperties;
import unnamed.AppUtils;

/**
 * Shows either the list of products with featured ones first or the grid of all products,
 * with a category drop down filter and a search mode.
 */
public class ActivityFeaturedProducts extends ActivitySideMenu {
    
    private final static Logger LOG = new Logger(new Class[]{ActivityFeaturedProducts.class});
    
    private ListView productList;
    private AllProductsAdapter allProductsAdapter;
    private FeaturedProductsAdapter featuredAdapter;
    private GridView productGrid;
    private ImageView toggleAllProductsIcon;
    /**
     * showFeaturedProducts picks the featured list over the all-products grid. searchMode stays
     * set across a reload, so showProducts reopens search.
     */
    private boolean showFeaturedProducts = true, searchMode = false;
    private LinearLayout dropDownMenu;
    private EditText searchEdit;
    private List<ProductCategory> categories;
    private TextView countryText;
    /**
     * Starts at 9, the id that buildCategories gives its trailing "All" entry; it is kept across
     * reloads and handed to each adapter when the adapter is created.
     */
    private int selectedCategoryId = 9;
    private View.OnClickListener categoryClickListener;
    private View outsideDropDownView;
    /**
     * Set only after a fetch returns products, and cleared by clearProducts; while it is true,
     * loadProducts skips the network and only redraws.
     */
    private boolean dataLoaded;
    /**
     * Written on the loader thread; a pending batch is cancelled before a new one replaces it, and
     * again when the screen pauses.
     */
    private RequestBatch productsFetchTask;
    private LinearLayout countryDropDownLayout;
    /**
     * Filtered product list from the last response; the featured, all-products and search adapters
     * are all built from it.
     */
    private List<Product> products;
    
    public ActivityFeaturedProducts() {
        setSideMenuActive(true);
    }
    
    private void showCountry() {
        if(getCountry() != null) {
            countryText.setText(getResources().getString(R.string.shipping_to_drop_down) + " " + getCountry().getName().toUpperCase(Locale.getDefault()));
            // A resource id of 0 tells Android to draw nothing, so the caret appears only when the
            // country can be changed.
            countryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, PIO.getConfig().isChangeableCountry() ? R.drawable.icon_caret_white : 0, 0);
        }
    }
    
    private void loadSavedCurrency() {
        // A missing timestamp defaults to now, so a cart with no recorded change date is never
        // treated as expired. Example: with stored date T and validity V, a check at T+V+1 clears
        // the cart items and syncs the cart.
        long date = getPreferences().getLong("SHOPPING_CART_CHANGE_DATE",  Calendar.getInstance().getTimeInMillis());
        if (Calendar.getInstance().getTimeInMillis() > date + (SdkProperties.getLong("SHOPPING_CART_VALIDITY_DURATION"))) {
            getShoppingCart().getItems().clear();
            syncCart();
            // This runs on the loader thread; the badge is a view of the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCartBadge();
                }
            });
        }
    }
    
    private void showHelpVideo() {
        Intent intent = new Intent(this, ActivityAnimatedHelp.class);
        // Points the help activity at a video bundled in the app's raw resources.
        String parseUrl = "android.resource://" + getPackageName() + "/" + R.raw.help_first;
        intent.putExtra("VIDEO_URL", parseUrl);
        // onActivityResult checks the same request code and clears the PLAY_VIDEO flag once the
        // video returns RESULT_OK.
        startActivityForResult(intent, 56797);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    
    /**
     * Rebuilds only when the list lacks the featured adapter or the grid is showing, so the screen
     * is tracked once per switch. The adapter is made once per data load, from products reordered
     * featured first, with the current category.
     */
    private void showFeaturedList() {
        // The search adapter also sits on the list, so this check is true after search mode ends
        // and the list is rebuilt.
        if(productList.getAdapter() == null || !(productList.getAdapter() instanceof FeaturedProductsAdapter) || productGrid.isShown()) {
            Analytics.getInstance(this).trackScreen("Featured Products");
            if(featuredAdapter == null) {
                // sortFeaturedFirst returns a new list, so the grid's adapter still sees the
                // fetched order.
                featuredAdapter = new FeaturedProductsAdapter(this, sortFeaturedFirst(products), getCurrency());
                featuredAdapter.setCategoryId(selectedCategoryId);
            }
            productList.setAdapter(featuredAdapter);
            productGrid.setVisibility(View.GONE);
            productList.setVisibility(View.VISIBLE);
            toggleAllProductsIcon.setImageResource(R.drawable.icon_show_all_products);
        }
    }
    
    /**
     * Same rules as showFeaturedList, but for the grid. This adapter gets products in its fetched
     * order.
     */
    private void showAllProductsGrid() {
        // A visible list also triggers the rebuild, which covers leaving search mode while the
        // grid is the chosen view.
        if(productGrid.getAdapter() == null ||
                !(productGrid.getAdapter() instanceof AllProductsAdapter) ||
                productList.isShown()) {
            Analytics.getInstance(this).trackScreen("All Products");
            if(allProductsAdapter == null) {
                allProductsAdapter = new AllProductsAdapter(this, products, getCurrency());
                allProductsAdapter.setCategoryId(selectedCategoryId);
            }
            productGrid.setAdapter(allProductsAdapter);
            productList.setVisibility(View.GONE);
            productGrid.setVisibility(View.VISIBLE);
            toggleAllProductsIcon.setImageResource(R.drawable.icon_show_featured_products);
        }
    }
    
    private void openProduct(Product product) {
        // Clears any product set by the host app before only this product's id is passed on to the
        // product screen.
        PIO.getConfig().setProductFromApp(null);
        Intent intent = new Intent();
        intent.putExtra("PRODUCT_ID", product.getId());
        PIOActivity.start(this, intent);
    }
    
    private void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        // Search always uses the list: the category filter and the view toggle are hidden, and if
        // the grid was chosen, it is swapped for the list.
        if(searchMode) {
            findViewById(R.id.relativelayout_product_categories_filter).setVisibility(View.GONE);
            findViewById(R.id.imageview_toggle_featured_all_products).setVisibility(View.GONE);
            // The search adapter is installed once per entry, and its filter is run at once with
            // empty text, through the same call the text watcher uses for typed text.
            if(productList.getAdapter() == null || !(productList.getAdapter() instanceof ProductSearchAdapter)) {
                productList.setAdapter(new ProductSearchAdapter(this, products, -14540254));
                // Thinner than the divider of 5 that is restored for the featured list when search
                // ends.
                productList.setDividerHeight(2);
                ((ProductSearchAdapter)productList.getAdapter()).getFilter().filter("");
            }
            if(!showFeaturedProducts) {
                productGrid.setVisibility(View.GONE);
                productList.setVisibility(View.VISIBLE);
            }
            searchEdit.setVisibility(View.VISIBLE);
            findViewById(R.id.imageview_close).setVisibility(View.VISIBLE);
            setDropDownVisible(false);
            searchEdit.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(searchEdit, 0);
        }else {
            findViewById(R.id.imageview_toggle_featured_all_products).setVisibility(View.VISIBLE);
            findViewById(R.id.relativelayout_product_categories_filter).setVisibility(View.VISIBLE);
            searchEdit.setVisibility(View.GONE);
            // Clearing the text fires afterTextChanged while the search adapter is still on the
            // list, before showListOrGrid replaces it.
            searchEdit.setText("");
            findViewById(R.id.imageview_close).setVisibility(View.GONE);
            
            AppUtils.hideKeyboard(this, new View[]{searchEdit});
            if(showFeaturedProducts) {
                productList.setDividerHeight(5);
            }
            // The list still holds the search adapter at this point, so showListOrGrid always
            // rebuilds whichever view is chosen.
            showListOrGrid();
        }
    }
    
    
    /**
     * Collects the unique first category of each product, sorted by id, followed by an "All" entry.
     * 
     * @param products
     */
    private static List<ProductCategory> buildCategories(Context context, List<Product> products) {
        // Returns null for a null list. Only each product's first category counts, and a product
        // with no categories adds nothing; the set merges duplicates through ProductCategory's
        // equals and hashCode.
        if(products != null) {
            Set<ProductCategory> categories = new HashSet<ProductCategory>();
            for(int i = 0; i < products.size(); i++) {
                List<ProductCategory> cats = products.get(i).getCategories();
                if(!cats.isEmpty()) {
                    categories.add(new ProductCategory(cats.get(0).getId(), cats.get(0).getName()));
                }
            }
            List<ProductCategory> catList = new ArrayList<ProductCategory>(categories);
            Collections.sort(catList, new Comparator<ProductCategory>() {
                @Override
                public int compare(ProductCategory obj1, ProductCategory obj2) {
                    // Orders the categories by ascending id.
                    return obj1.getId()>=obj2.getId() ? 1 : -1;
                }
            });
            // Appended after the sort, so "All" with id 9, the default selection, is always the
            // last entry.
            catList.add(new ProductCategory(9, context.getResources().getString(R.string.all)));
            return catList;
        }
        return null;
    }
    
    /**
     * Splits the list into a new one with featured products first and the rest after, each group
     * in fetched order, and leaves the input unchanged. Example: [A, B*, C, D*], where * marks
     * featured, gives [B, D, A, C]. Null gives null.
     */
    private static List<Product> sortFeaturedFirst(List<Product> products) {
        if(products != null) {
            List<Product> newProducts = new ArrayList<Product>(products.size());
            List<Product> nonFeaturedProducts = new ArrayList<Product>();
            for (int i = 0; i < products.size(); i++) {
                Product p = products.get(i);
                if (p.isFeatured()) {
                    newProducts.add(p);
                } else {
                    nonFeaturedProducts.add(p);
                }
            }
            newProducts.addAll(nonFeaturedProducts);
            return newProducts;
        }
        return null;

    }
    
    /**
     * Based on value of parameter, slide category menu.
     * @param visible
     */
    private void setDropDownVisible(boolean visible) {
        if(visible) {
            // Views are built only when their count differs from the category count; onFinish
            // removes them after each fetch, so the next opening rebuilds them from the new
            // categories.
            if(categories != null && dropDownMenu.getChildCount() != categories.size()) {
                for(int i = 0; i < categories.size(); i++) {
                    TextView textView = new TextView(this);
                    textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    textView.setClickable(true);
                    // The first entry gets no top padding.
                    if(i == 0) {
                        textView.setPadding(10, 0, 10, 10);
                    }else {
                        textView.setPadding(10, 10, 10, 10);
                    }
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    textView.setTextColor(-14540254);
                    textView.setBackgroundResource(R.drawable.bg_selector_white);
                    textView.setOnClickListener(categoryClickListener);
                    // The tag carries the category id that categoryClickListener reads back.
                    textView.setTag(categories.get(i).getId());
                    textView.setText(categories.get(i).getName());
                    dropDownMenu.addView(textView);
                }
            }
            AppUtils.expandView(this, dropDownMenu);
            outsideDropDownView.setVisibility(View.VISIBLE);
        }else {
            AppUtils.collapseView(this, dropDownMenu);
            outsideDropDownView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Removes entries from the given list in place and returns that same list, or null for null.
     * With hideComingSoon set, coming-soon products go, and the rest stay only if their id is in
     * Constants.SUPPORTED_PRODUCTS. Without it, every coming-soon product stays and the others
     * need a supported id. Example: with hideComingSoon false, an unsupported coming-soon product
     * stays and an unsupported regular one is removed.
     */
    private static List<Product> filterVisibleProducts(List<Product> products) {
        if(products != null) {
            boolean hideComingSoon = PIO.getConfig().isHideComingSoonProducts();
            for(int i = 0; i < products.size(); i++) {
                Product p = products.get(i);
                if(hideComingSoon && p.isComingSoon()) {
                    products.remove(i);
                    // Steps back so that the element shifted into slot i is checked next.
                    i--;
                }else if(!Constants.SUPPORTED_PRODUCTS.contains(p.getId()) && (hideComingSoon || !p.isComingSoon())) {
                    products.remove(i);
                    i--;
                }
            }
        }
        return products;
    }
    
    private void loadProducts() {
        if(dataLoaded) {
            // Data is already fetched, so this only redraws, which also re-enters search and may
            // replay the help video.
            showProducts();
        } else {
            AppUtils.startThread(new Runnable() {
                @Override
                public void run() {
                    // Progress is raised before the setup and lowered after it, on the early
                    // return as well.
                    incrementProgress();
                    if(productsFetchTask != null)
                        productsFetchTask.cancel();
                    awaitLoaderThread();
                    
                    // Runs before the fetch, so an expired cart is emptied first.
                    loadSavedCurrency();
                    reloadAfterCurrencyChange();
                    
                    // Without a country and currency (their calls failed, e.g. offline at a first
                    // start) no products can be asked for: the error of a failed fetch.
                    if (getCountry() == null || getCurrency() == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showApiError(ActivityFeaturedProducts.this);
                            }
                        });
                        decrementProgress();
                        return;
                    }
                    
                    productsFetchTask = new RequestBatch(ActivityFeaturedProducts.this) {
                        @Override
                    	public void onFinish() {
                            // If products is null or empty, dataLoaded stays false and the next
                            // resume fetches again.
                            if(AppUtils.isCollectionEmpty(products)) {
                                DialogUtils.showApiError(ActivityFeaturedProducts.this);
                                LOG.error("Something was not fetched by batch API call.");
                                return;
                            }
                            
                            LOG.debug("Data fetched successfully.");
                            dataLoaded = true;
                            
                            setProducts(products);
                            categories = buildCategories(ActivityFeaturedProducts.this, products);
                            
                            // Dropping both adapters and the menu views forces showProducts and
                            // setDropDownVisible to rebuild them from the new products and
                            // categories.
                            productList.setAdapter(null);
                            productGrid.setAdapter(null);
                            featuredAdapter = null;
                            allProductsAdapter = null;
                            dropDownMenu.removeAllViews();
                            
                            showCountry();
                            showProducts();
                        }
                        @Override
                        public void onReset() {
                            ActivityFeaturedProducts.this.finish();
                        }
                    };
                    
                    // The request is only added to the batch here; start sends it.
                    AddressService.getAllProducts(productsFetchTask, ActivityFeaturedProducts.this, new DialogRequest<ProductsResponse>() {
                        @Override
                        public void onResponse(ProductsResponse response) {
                            // products is assigned only here, after filterVisibleProducts.
                            products = filterVisibleProducts(response.getProducts());
                        }
                    });
                    
                    productsFetchTask.start();
                    decrementProgress();
                }
            });
        }
    }
    
    private void showProducts() {
        // searchMode survives a reload, so search is rebuilt over the new products.
        if(searchMode) {
            setSearchMode(true);
        }else {
            showListOrGrid();
        }
        // PLAY_VIDEO stays true until the video activity returns RESULT_OK, so until then the
        // video opens on every showProducts call, including each resume.
        if(getPreferences().getBoolean("PLAY_VIDEO", false)) showHelpVideo();
    }
    
    private void showListOrGrid() {
        if(showFeaturedProducts) {
            showFeaturedList();
        }else {
            showAllProductsGrid();
        }
    }
    
    @Override
    protected void clearProducts() {
        super.clearProducts();
        // Resetting the flag makes the next loadProducts fetch again instead of redrawing.
        dataLoaded = false;
    }
    
    public boolean isShowingFeaturedProducts() {
        return showFeaturedProducts;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 56797) {
            if(resultCode == RESULT_OK) {
                getPreferences().edit().putBoolean("PLAY_VIDEO", false).commit();
            }
        } else if (requestCode == PIOActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, ActivityShoppingCart.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
    
    @Override
    public void onBackPressed() {
        // Order: leave search, then close the drop-down, and leave the screen only when the view
        // shown is the configured default; otherwise switch to the default first. Example: with
        // featured as the default and the grid showing, the first back shows the featured list and
        // the second one leaves.
        if(searchMode) {
            setSearchMode(false);
        }else if(dropDownMenu.isShown()) {
            setDropDownVisible(false);
        } else if((PIO.getConfig().isShowFeaturedProductsByDefault() && showFeaturedProducts) ||
                (!PIO.getConfig().isShowFeaturedProductsByDefault() && !showFeaturedProducts)) {
            super.onBackPressed();
        }else {
            onClickToggleFeaturedAllProducts(null);
        }
    }
    
    public void onClickClose(View view) {
        if(searchMode) {
            setSearchMode(false);
        }
    }
    
    public void onClickDropDownMenu(View view) {
        // Opens or closes the menu, depending on whether it is shown now.
        setDropDownVisible(!dropDownMenu.isShown());
    }
    
    @Override
    public void onClickHelp(View view) {
        showHelpVideo();
    }
    
    public void onClickOutsideDropDownMenu(View view) {
        setDropDownVisible(false);
    }
    
    public void onClickSearch(View view) {
        if(!searchMode) setSearchMode(true);
    }
    
    public void onClickToggleFeaturedAllProducts(View view) {
        showFeaturedProducts = !showFeaturedProducts;
        showListOrGrid();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_featured_products);
        
        outsideDropDownView = findViewById(R.id.outside_drop_down_menu);
        dropDownMenu = (LinearLayout) findViewById(R.id.drop_down_menu);
        countryDropDownLayout = (LinearLayout) findViewById(R.id.layout_country_drop_down);
        countryText = (TextView) findViewById(R.id.textview_country_drop_down);
        toggleAllProductsIcon = (ImageView) findViewById(R.id.imageview_toggle_featured_all_products);
        searchEdit = (EditText) findViewById(R.id.edittext_search);
        
        // The config gives the default, which is overridden only when the intent carries
        // SHOW_ALL_PRODUCTS: true picks the grid and false picks the featured list.
        showFeaturedProducts = PIO.getConfig().isShowFeaturedProductsByDefault();
        if(getIntent().hasExtra("SHOW_ALL_PRODUCTS"))
            showFeaturedProducts = !getIntent().getBooleanExtra("SHOW_ALL_PRODUCTS", false);
        
        if(PIO.getConfig().isThreeButtonsBarStyle()) {
            View backButton = findViewById(R.id.layout_back_button);
            backButton.setOnClickListener(this);
            backButton.setVisibility(View.VISIBLE);
            
            if(PIO.getConfig().getApplicationIconId() != 0) {
                ImageView logoImageView = (ImageView)findViewById(R.id.imageview_top_left_logo);
                if(logoImageView != null) {
                    logoImageView.setImageResource(PIO.getConfig().getApplicationIconId());
                }
            }
        }
        
        if(PIO.getConfig().isSideMenuEnabled()) {
            if(PIO.getConfig().isRightSideMenu()) {
                View sideMenuButton = findViewById(R.id.imageview_menu_right);
                sideMenuButton.setOnClickListener(this);
                sideMenuButton.setVisibility(View.VISIBLE);
            }else {
                View sideMenuButton = findViewById(R.id.imageview_menu);
                sideMenuButton.setOnClickListener(this);
                sideMenuButton.setVisibility(View.VISIBLE);
            }
        }
        
        if(PIO.getConfig().isCountryOnFeaturedProducts()) {
            showCountry();
            countryDropDownLayout.setVisibility(View.VISIBLE);
        }else {
            countryDropDownLayout.setVisibility(View.GONE);
        }
        
        countryDropDownLayout.setClickable(PIO.getConfig().isChangeableCountry());
        if(PIO.getConfig().isHideCategorySearchBar()) {
            findViewById(R.id.layout_categories).setVisibility(View.GONE);
        }
        
        productList = (ListView) findViewById(R.id.listview_product);
        productList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openProduct((Product) productList.getAdapter().getItem(position));
                // After a product is opened from search, the query is cleared, which refilters the
                // list through the text watcher.
                if(productList.getAdapter() instanceof ProductSearchAdapter) searchEdit.setText("");
            }
        });
        productGrid = (GridView) findViewById(R.id.gridview_product);
        productGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openProduct((Product) productGrid.getAdapter().getItem(position));
            }
        });
        
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable text) {
                // Typed text filters the list only while the search adapter is installed;
                // otherwise it is ignored.
                if(productList.getAdapter() != null && productList.getAdapter() instanceof ProductSearchAdapter) {
                    ((ProductSearchAdapter)productList.getAdapter()).getFilter().filter(text);
                }
            }
        });
        
        categoryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is stored for adapters built later and pushed to any that already exist.
                selectedCategoryId = (Integer)view.getTag();
                if(featuredAdapter != null)
                    featuredAdapter.setCategoryId(selectedCategoryId);
                if(allProductsAdapter != null)
                    allProductsAdapter.setCategoryId(selectedCategoryId);
                setDropDownVisible(false);
            }
        };
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        
        // Unlike onCreate, a missing extra counts as false here, so the featured list is restored.
        // Equal values mean the wrong view is showing: for example, featured shown (true) with the
        // extra true toggles to the grid.
        boolean showAllProducts = getIntent().getBooleanExtra("SHOW_ALL_PRODUCTS", false);
        if(showFeaturedProducts == showAllProducts) {
            onClickToggleFeaturedAllProducts(null);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if(productsFetchTask != null) {
            // A pending fetch is cancelled on pause; onResume calls loadProducts, which fetches
            // again while dataLoaded is false.
            productsFetchTask.cancel();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        loadProducts();
    }
    
}

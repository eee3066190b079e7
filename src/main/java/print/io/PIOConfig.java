/*
 * Holds the SDK's settings as one serializable object: the constructor calls loadDefaults to fill
 * in starting values, host code overrides them through the setters, and the SDK reads them back
 * through the getters. Most members just store or return a single field, but two values are worked
 * out when they are read. getDefaultPhotoSource finds the remembered service id in the current
 * photo source list, and getProductIdFromApp asks the chosen product for an id that depends on the
 * two live flags. Because the default photo source is looked up at read time, setPhotoSources and
 * setDefaultPhotoSource can be called in either order. Calling loadDefaults again later resets the
 * settings and throws away earlier setter calls.
 */
package print.io;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import print.io.photosource.PhotoSource;
import print.io.piopublic.ProductType;
import print.io.piopublic.SideMenuButton;
import print.io.piopublic.SideMenuInfoButton;

import unnamed.AppUtils;

/**
 * SDK configuration.
 */
public class PIOConfig implements Serializable
{
	/**
	 * Fixed so that serialized configs keep deserializing after compatible changes to the class;
	 * changing it makes streams written earlier fail to load with an InvalidClassException.
	 */
	private static final long serialVersionUID = 5408920887024138702L;

	/** Splash screen */
	/** Display splash screen when application is launched */
	private boolean isSplashScreenEnabled;
	/** Timeout for disappearing of splash screen after launching */
	private int splashScreenTimeout;

	/** Error recording with BugSense */
	/** If BugSense key is defined, app-related errors are recorded there */
	private String bugSenseKey;

	/** Product from host app */
	/** Product to launch */
	private ProductType productFromApp;
	/**
	 * SKU kept alongside productFromApp; it is null by default and only set through
	 * setProductSkuFromApp.
	 */
	private String productSkuFromApp;
	/** Screen id to jump to */
	private int jumpToScreenId;
	/** Flags of screen to jump to */
	private int jumpToScreenFlags;

	/** Partner info and links */
	/** Name of partner */
	private String partnerName;
	/** Link to Help page */
	private String helpUrl;
	/** Link to Google Play Store app page */
	private String googlePlayAppUrl;
	/** Link to Google Play Store page, which opens after clicking Rate app button */
	private String googlePlayRateUrl;
	/** Facebook app id */
	private String facebookAppId;
	/** URL of the Facebook page */
	private String facebookPageUrl;
	/** Email to which customers can write to get help */
	private String supportEmail;

	/** Disables photo sources */
	private boolean isPhotosourcesDisabled;
	/** Country code */
	private String countryCode;
	/** Enables other than default country change */
	private boolean changeableCountry;
	/** Currency code */
	private String currencyCode;
	/** Enables other than default currency change */
	private boolean changeableCurrency;
	/** Language code */
	private String languageCode;
	/** Enables other than default language change */
	private boolean changeableLanguage;
	/** Recipe ID */
	private String recipeID;
	/** Path to light TypeFace file in SDK assets */
	private String fontPathInAssetsLight;
	/** Path to normal TypeFace file in SDK assets */
	private String fontPathInAssetsNormal;
	/** Path to bold TypeFace file in SDK assets */
	private String fontPathInAssetsBold;
	/**
	 * Resource id given through setApplicationIconId; loadDefaults sets it to 0.
	 */
	private int applicationIconId;

	/** API URL */
	private String apiUrl;

	/** Payments */
	private int paymentOptions;
	/** Braintree's key, if is required */
	private String braintreeEncryptionKey;
	/** PayPal client id */
	private String payPalClientId;

	/** Generic SDK property - is live */
	private boolean isLiveApplication;
	/** Generic SDK property - is live testing */
	private boolean isLiveTestingApplication;
	/** Shows/hides country on featured products */
	private boolean countryOnFeaturedProducts;
	/** Get thumbs from photos passed externally */
	private boolean passedImageThumb;
	/** Hide category searchBar */
	private boolean hideCategorySearchBar;
	/** Show featured products by default */
	private boolean showFeaturedProductsByDefault;
	/** Hide 'Coming Soon' products */
	private boolean hideComingSoonProducts;
	/** SDK demo */
	private boolean sdkDemo;
	/** Coasters type */
	private int coastersType;
	/** Step by step app behaviour */
	private boolean stepByStep;
	/** Classpath of the host app main/first activity */
	private String hostAppActivity;
	/** Skip SDK's Product Details screen */
	private boolean skipProductDetails;
	/** Side menu */
	private boolean isSideMenuEnabled;
	/**
	 * Ordered list of top side menu buttons; loadDefaults builds it with five entries. The setter
	 * keeps the caller's list reference, so later changes the caller makes to that list show up
	 * here.
	 */
	private List<SideMenuButton> sideMenuButtonsTop;
	/**
	 * Ordered list of side menu info buttons; loadDefaults builds it with seven entries. The
	 * setter keeps the caller's reference in the same way as sideMenuButtonsTop.
	 */
	private List<SideMenuInfoButton> sideMenuInfoButtons;
	private boolean photoSourcesHiddenInSideMenu;
	private boolean versionHiddenInSideMenu;
	private boolean threeButtonsBarStyle;
	private boolean rightSideMenu;
	private boolean sdkAppearsFromRight;
	private boolean menuIconGear;

	/** Header color */
	private int headerColor;

	/** Image URIs */
	private List<String> imageUris;

	/**
	 * Null by default; getDefaultPhotoSource searches this list for the stored default service id.
	 */
	private List<PhotoSource> photoSources;
	/**
	 * Kept as a boxed service id instead of a PhotoSource, so null can mean no default and the
	 * match is made against whichever photoSources list is current when it is read.
	 */
	private Integer defaultPhotoSourceServiceId;

	private boolean hideEditButtonInShoppingCart;
	private boolean hideHelpButtonInCustomizeProduct;

	private boolean hideStatusBar;
	private boolean autoArrange;
	private boolean showHelp;
	/**
	 * Counted in seconds; loadDefaults sets it to 10.
	 */
	private int doubleTapBalloonVisibilityTimeSeconds;
	private boolean showPhotosInCustomize;
	private boolean enablePhotoSourcesInCustomizeProduct;
	private boolean showOptionsInCustomize;
	private boolean rotateAllowedInCropScreen;
	private boolean textAllowedInCropScreen;
	private boolean effectsAllowedInCropScreen;
	private boolean showAddMoreProductsInShoppingCart;
	private boolean removePlusFromAddMoreProductsButton;
	private boolean removeLogoFromPaymentScreen;
	private String promoCode;
	private String googleAnalyticsTrackId;
	private boolean closeWidgetFromShoppingCart;

	/**
	 * Constructor with default values
	 */
	public PIOConfig()
	{
		super();
		// Needed because Java's own field defaults differ from the SDK's: without this call, flags
		// such as showPhotosInCustomize or rotateAllowedInCropScreen would start false and the
		// side menu lists would be null.
		loadDefaults();
	}

	// NOT USED PROPERTIES FOR NOW

	/**
	 * @return Language code
	 */
	private String getLanguageCode()
	{
		// These language accessors are private, so only this class can read or change the language
		// settings; loadDefaults still gives them values (null code, change allowed).
		return languageCode;
	}

	/**
	 * @return TRUE when language change is allowed
	 */
	private boolean isChangeableLanguage()
	{
		return changeableLanguage;
	}

	/**
	 * Set TRUE when language change is allowed
	 */
	private void setChangeableLanguage(boolean changeableLanguage)
	{
		this.changeableLanguage = changeableLanguage;
	}

	/**
	 * @param languageCode Set language code (e.g. "en", "ru", ...)
	 */
	private void setLanguageCode(String languageCode)
	{
		this.languageCode = languageCode;
	}

	/**
	 * Setter without the usual set prefix; its value is read back through
	 * isCloseWidgetFromShoppingCart.
	 */
	public void closeWidgetFromShoppingCart(boolean isClose)
	{
		closeWidgetFromShoppingCart = isClose;
	}

	/**
	 * Setter without a set prefix; its value is read back through
	 * isPhotoSourcesEnabledInCustomizeProduct.
	 */
	public void enablePhotoSourcesInCustomizeProduct(boolean isEnabled)
	{
		enablePhotoSourcesInCustomizeProduct = isEnabled;
	}

	public String getApiUrl()
	{
		return apiUrl;
	}

	public int getApplicationIconId()
	{
		return applicationIconId;
	}

	public String getBraintreeEncryptionKey()
	{
		return braintreeEncryptionKey;
	}

	public String getBugSenseKey()
	{
		return bugSenseKey;
	}

	public int getCoastersType()
	{
		return coastersType;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public String getCurrencyCode()
	{
		return currencyCode;
	}

	/**
	 * Returns null in three cases: no default id was stored, the list fails the
	 * AppUtils.isCollectionNotEmpty check, or no source has that service id. For example, with id
	 * 3 and sources with ids 1, 3, 3, it returns the first source with id 3.
	 */
	public PhotoSource getDefaultPhotoSource()
	{
		PhotoSource result = null;

		if(defaultPhotoSourceServiceId != null && AppUtils.isCollectionNotEmpty(photoSources))
		{
			for(PhotoSource photoSource : photoSources)
			{
				// Unboxing with intValue compares the numbers, not Integer object identity.
				if(photoSource.getServiceId() == defaultPhotoSourceServiceId.intValue())
				{
					result = photoSource;
					// Stopping here makes the first match win when several sources share a service
					// id.
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Name differs from the field: the value returned is in seconds.
	 */
	public int getDoubleTapBalloonVisibilityTime()
	{
		return doubleTapBalloonVisibilityTimeSeconds;
	}

	public String getFacebookAppId()
	{
		return facebookAppId;
	}

	public String getFacebookPageUrl()
	{
		return facebookPageUrl;
	}

	public String getFontPathInAssetsBold()
	{
		return fontPathInAssetsBold;
	}

	public String getFontPathInAssetsLight()
	{
		return fontPathInAssetsLight;
	}

	public String getFontPathInAssetsNormal()
	{
		return fontPathInAssetsNormal;
	}

	public String getGoogleAnalyticsTrackId()
	{
		return googleAnalyticsTrackId;
	}

	public String getGooglePlayAppUrl()
	{
		return googlePlayAppUrl;
	}

	public String getGooglePlayRateUrl()
	{
		return googlePlayRateUrl;
	}

	public int getHeaderColor()
	{
		return headerColor;
	}

	public String getHelpUrl()
	{
		return helpUrl;
	}

	public String getHostAppActivity()
	{
		return hostAppActivity;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this config.
	 */
	public List<String> getImageUris()
	{
		return imageUris;
	}

	/**
	 * Returns the id stored by setJumpToScreen or setJumpToScreenId; it is -1 after loadDefaults.
	 */
	public int getJumpToScreen()
	{
		return jumpToScreenId;
	}

	public int getJumpToScreenFlags()
	{
		return jumpToScreenFlags;
	}

	public String getPartnerName()
	{
		return partnerName;
	}

	public String getPayPalClientId()
	{
		return payPalClientId;
	}

	public int getPaymentOptions()
	{
		return paymentOptions;
	}

	public List<PhotoSource> getPhotoSources()
	{
		return photoSources;
	}

	public ProductType getProductFromApp()
	{
		return productFromApp;
	}

	/**
	 * Returns -1 when no product was set; otherwise it passes true to getId if either live flag is
	 * on. For example, live false and live testing true gives getId(true), and both false gives
	 * getId(false).
	 */
	public int getProductIdFromApp()
	{
		return productFromApp == null ? -1 : productFromApp.getId(isLiveApplication || isLiveTestingApplication);
	}

	public String getProductSkuFromApp()
	{
		return productSkuFromApp;
	}

	public String getPromoCode()
	{
		return promoCode;
	}

	public String getRecipeID()
	{
		return recipeID;
	}

	public List<SideMenuButton> getSideMenuButtonsTop()
	{
		return sideMenuButtonsTop;
	}

	public List<SideMenuInfoButton> getSideMenuInfoButtons()
	{
		return sideMenuInfoButtons;
	}

	public int getSplashScreenTimeout()
	{
		return splashScreenTimeout;
	}

	public String getSupportEmail()
	{
		return supportEmail;
	}

	/**
	 * @param hideEditButtonInShoppingCart flag that defines if pencil button appears or not
	 */
	public void hideEditButtonInShoppingCart(boolean hideEditButtonInShoppingCart)
	{
		this.hideEditButtonInShoppingCart = hideEditButtonInShoppingCart;
	}

	/**
	 * @param hideHelpButtonInCustomizeProduct flag that defines if 'Help' appears or not
	 */
	public void hideHelpButtonInCustomizeProduct(boolean hideHelpButtonInCustomizeProduct)
	{
		this.hideHelpButtonInCustomizeProduct = hideHelpButtonInCustomizeProduct;
	}

	/**
	 * Setter without a set prefix; its value is read back through isPhotoSourcesHiddenInSideMenu.
	 */
	public void hidePhotoSourcesInSideMenu(boolean isHidden)
	{
		photoSourcesHiddenInSideMenu = isHidden;
	}

	public boolean isAutoArrange()
	{
		return autoArrange;
	}

	public boolean isChangeableCountry()
	{
		return changeableCountry;
	}

	public boolean isChangeableCurrency()
	{
		return changeableCurrency;
	}

	public boolean isCloseWidgetFromShoppingCart()
	{
		return closeWidgetFromShoppingCart;
	}

	public boolean isCountryOnFeaturedProducts()
	{
		return countryOnFeaturedProducts;
	}

	/**
	 * @return TRUE if 'Edit' button should be hidden
	 */
	public boolean isEditButtonHiddenInShoppingCart()
	{
		return hideEditButtonInShoppingCart;
	}

	public boolean isEffectsAllowedInCropScreen()
	{
		return effectsAllowedInCropScreen;
	}

	/**
	 * @return TRUE if 'Help' button should be hidden
	 */
	public boolean isHelpButtonHiddenInCustomizeProduct()
	{
		return hideHelpButtonInCustomizeProduct;
	}

	public boolean isHideCategorySearchBar()
	{
		return hideCategorySearchBar;
	}

	public boolean isHideComingSoonProducts()
	{
		return hideComingSoonProducts;
	}

	public boolean isHideStatusBar()
	{
		return hideStatusBar;
	}

	public boolean isLiveApplication()
	{
		return isLiveApplication;
	}

	public boolean isLiveTestingApplication()
	{
		return isLiveTestingApplication;
	}

	/**
	 * Reads the flag set by removeLogoFromPaymentScreen.
	 */
	public boolean isLogoRemovedFromPaymentScreen()
	{
		return removeLogoFromPaymentScreen;
	}

	public boolean isMenuIconGear()
	{
		return menuIconGear;
	}

	public boolean isPassedImageThumb()
	{
		return passedImageThumb;
	}

	public boolean isPhotoSourcesEnabledInCustomizeProduct()
	{
		return enablePhotoSourcesInCustomizeProduct;
	}

	public boolean isPhotoSourcesHiddenInSideMenu()
	{
		return photoSourcesHiddenInSideMenu;
	}

	public boolean isPhotosourcesDisabled()
	{
		return isPhotosourcesDisabled;
	}

	/**
	 * Reads the flag set by removePlusFromAddMoreProductsButton.
	 */
	public boolean isRemovePlusFromAddMoreProductsButton()
	{
		return removePlusFromAddMoreProductsButton;
	}

	public boolean isRightSideMenu()
	{
		return rightSideMenu;
	}

	public boolean isRotateAllowedInCropScreen()
	{
		return rotateAllowedInCropScreen;
	}

	public boolean isSdkAppearsFromRight()
	{
		return sdkAppearsFromRight;
	}

	public boolean isSdkDemo()
	{
		return sdkDemo;
	}

	public boolean isShowFeaturedProductsByDefault()
	{
		return showFeaturedProductsByDefault;
	}

	public boolean isShowHelp()
	{
		return showHelp;
	}

	public boolean isShowOptionsInCustomize()
	{
		return showOptionsInCustomize;
	}

	public boolean isShowPhotosInCustomize()
	{
		return showPhotosInCustomize;
	}

	public boolean isShownAddMoreProductsInShoppingCart()
	{
		return showAddMoreProductsInShoppingCart;
	}

	public boolean isSideMenuEnabled()
	{
		return isSideMenuEnabled;
	}

	public boolean isSkipProductDetails()
	{
		return skipProductDetails;
	}

	public boolean isSplashScreenEnabled()
	{
		return isSplashScreenEnabled;
	}

	public boolean isStepByStep()
	{
		return stepByStep;
	}

	public boolean isTextAllowedInCropScreen()
	{
		return textAllowedInCropScreen;
	}

	public boolean isThreeButtonsBarStyle()
	{
		return threeButtonsBarStyle;
	}

	public boolean isVersionHiddenInSideMenu()
	{
		return versionHiddenInSideMenu;
	}

	/**
	 * Public, so it can also be called after setup, where it overwrites every value stored so far
	 * with the values below. The two side menu lists are rebuilt as new ArrayLists, so lists
	 * handed out earlier are not changed.
	 */
	public void loadDefaults()
	{
		isSplashScreenEnabled = false;
		// Read as milliseconds, matching the ms parameter of setSplashScreenTimeout, so the
		// default is 2.5 seconds.
		splashScreenTimeout = 2500;

		bugSenseKey = null;

		productFromApp = null;
		productSkuFromApp = null;
		// -1 is the same value getProductIdFromApp returns when there is no product; flags start
		// at 0.
		jumpToScreenId = -1;
		jumpToScreenFlags = 0;

		isSideMenuEnabled = false;
		setDefaultSideMenuButtonsTop();
		// The source list and the default id are both cleared, so getDefaultPhotoSource returns
		// null until both are set again.
		photoSources = null;
		defaultPhotoSourceServiceId = null;
		setDefaultSideMenuInfoButtons();

		isPhotosourcesDisabled = false;
		countryCode = null;
		// Country, currency and language all start as changeable, with null codes.
		changeableCountry = true;
		currencyCode = null;
		changeableCurrency = true;
		languageCode = null;
		changeableLanguage = true;
		// These strings start empty rather than null, so callers get non-null values unless a
		// setter stores null.
		recipeID = "";
		fontPathInAssetsLight = "";
		fontPathInAssetsNormal = "";
		fontPathInAssetsBold = "";
		applicationIconId = 0;
		partnerName = null;

		helpUrl = "";
		googlePlayAppUrl = null;
		googlePlayRateUrl = null;

		facebookAppId = null;
		facebookPageUrl = null;

		countryOnFeaturedProducts = true;
		passedImageThumb = false;
		hideCategorySearchBar = false;
		showFeaturedProductsByDefault = true;
		hideComingSoonProducts = false;
		sdkDemo = false;
		coastersType = -1;

		stepByStep = false;
		hostAppActivity = null;
		skipProductDetails = false;
		threeButtonsBarStyle = false;
		rightSideMenu = false;
		menuIconGear = false;
		sdkAppearsFromRight = false;

		apiUrl = null;

		// all payment option bits set
		paymentOptions = 255;
		braintreeEncryptionKey = null;
		payPalClientId = "YOUR_PAYPAL_CLIENT_ID";

		supportEmail = null;

		// Taken as ARGB according to setHeaderColor, so 0 means alpha 0 (fully transparent black).
		headerColor = 0;
		imageUris = null;

		photoSourcesHiddenInSideMenu = false;
		versionHiddenInSideMenu = false;
		hideEditButtonInShoppingCart = false;
		hideHelpButtonInCustomizeProduct = false;

		isLiveApplication = false;
		isLiveTestingApplication = false;
		hideStatusBar = false;
		autoArrange = false;
		showHelp = false;
		doubleTapBalloonVisibilityTimeSeconds = 10;
		// The customize and crop screen options, and the add-more button in the cart, start
		// enabled; the hide and remove flags start off.
		showPhotosInCustomize = true;
		enablePhotoSourcesInCustomizeProduct = false;
		showOptionsInCustomize = true;
		rotateAllowedInCropScreen = true;
		textAllowedInCropScreen = true;
		effectsAllowedInCropScreen = true;
		showAddMoreProductsInShoppingCart = true;
		removePlusFromAddMoreProductsButton = false;
		removeLogoFromPaymentScreen = false;
		promoCode = null;
		googleAnalyticsTrackId = null;
		closeWidgetFromShoppingCart = false;
	}

	/**
	 * Setter without a set prefix; its value is read back through isLogoRemovedFromPaymentScreen.
	 */
	public void removeLogoFromPaymentScreen(boolean isRemoved)
	{
		removeLogoFromPaymentScreen = isRemoved;
	}

	public void removePlusFromAddMoreProductsButton(boolean isRemoved)
	{
		removePlusFromAddMoreProductsButton = isRemoved;
	}

	public void setApiUrl(String val)
	{
		apiUrl = val;
	}

	public void setApplicationIconId(int resId)
	{
		this.applicationIconId = resId;
	}

	public void setAutoArrange(boolean isOn)
	{
		autoArrange = isOn;
	}

	public void setBraintreeEncryptionKey(String encryptionKey)
	{
		braintreeEncryptionKey = encryptionKey;
	}

	public void setBugSenseKey(String key)
	{
		bugSenseKey = key;
	}

	public void setChangeableCountry(boolean isChangeable)
	{
		changeableCountry = isChangeable;
	}

	public void setChangeableCurrency(boolean isChangeable)
	{
		changeableCurrency = isChangeable;
	}

	public void setCoastersType(int type)
	{
		coastersType = type;
	}

	public void setCountryCode(String countryCode)
	{
		this.countryCode = countryCode;
	}

	public void setCountryOnFeaturedProducts(boolean isVisible)
	{
		countryOnFeaturedProducts = isVisible;
	}

	public void setCurrencyCode(String currencyCode)
	{
		this.currencyCode = currencyCode;
	}

	/**
	 * Stores only the service id, and null clears it. The source does not need to be in
	 * photoSources yet; for example, setting a source with id 5 and later a list that contains id
	 * 5 makes getDefaultPhotoSource return that list's entry.
	 */
	public void setDefaultPhotoSource(PhotoSource source)
	{
		defaultPhotoSourceServiceId = source == null ? null : Integer.valueOf(source.getServiceId());
	}

	/**
	 * Replaces the list with a new one holding these five buttons in this order; loadDefaults also
	 * calls it.
	 */
	public void setDefaultSideMenuButtonsTop()
	{
		sideMenuButtonsTop = new ArrayList<SideMenuButton>();

		sideMenuButtonsTop.add(SideMenuButton.SEARCH_BAR);
		sideMenuButtonsTop.add(SideMenuButton.FEATURED_PRODUCTS);
		sideMenuButtonsTop.add(SideMenuButton.PRODUCTS);
		sideMenuButtonsTop.add(SideMenuButton.HELP);
		sideMenuButtonsTop.add(SideMenuButton.VIEW_CART);
	}

	/**
	 * Replaces the list with a new one holding these seven info buttons in this order;
	 * loadDefaults also calls it.
	 */
	public void setDefaultSideMenuInfoButtons()
	{
		sideMenuInfoButtons = new ArrayList<SideMenuInfoButton>();

		sideMenuInfoButtons.add(SideMenuInfoButton.PRICING_CHART);
		sideMenuInfoButtons.add(SideMenuInfoButton.SHARE_APP);
		sideMenuInfoButtons.add(SideMenuInfoButton.LIKE_US_FB);
		sideMenuInfoButtons.add(SideMenuInfoButton.RATE_APP);
		sideMenuInfoButtons.add(SideMenuInfoButton.ABOUT);
		sideMenuInfoButtons.add(SideMenuInfoButton.HOW_IT_WORKS);
		sideMenuInfoButtons.add(SideMenuInfoButton.PAST_ORDERS);
	}

	public void setDoubleTapBalloonVisibilityTimeSeconds(int seconds)
	{
		doubleTapBalloonVisibilityTimeSeconds = seconds;
	}

	public void setEffectsAllowedInCropScreen(boolean isEffectsAllowed)
	{
		effectsAllowedInCropScreen = isEffectsAllowed;
	}

	/**
	 * @param facebookAppId Facebook app id
	 */
	public void setFacebookAppId(String facebookAppId)
	{
		this.facebookAppId = facebookAppId;
	}

	/**
	 * @param facebookPageUrl Url of the Facebook page
	 */
	public void setFacebookPageUrl(String facebookPageUrl)
	{
		this.facebookPageUrl = facebookPageUrl;
	}

	public void setFontPathInAssetsBold(String fontPathInAssetsBold)
	{
		this.fontPathInAssetsBold = fontPathInAssetsBold;
	}

	public void setFontPathInAssetsLight(String fontPathInAssetsLight)
	{
		this.fontPathInAssetsLight = fontPathInAssetsLight;
	}

	public void setFontPathInAssetsNormal(String fontPathInAssetsNormal)
	{
		this.fontPathInAssetsNormal = fontPathInAssetsNormal;
	}

	public void setGoogleAnalyticsTrackId(String trackId)
	{
		googleAnalyticsTrackId = trackId;
	}

	/**
	 * @param googlePlayAppUrl Link to Google Play Store app page
	 */
	public void setGooglePlayAppUrl(String googlePlayAppUrl)
	{
		this.googlePlayAppUrl = googlePlayAppUrl;
	}

	/**
	 * @param googlePlayRateUrl Link to Google Play Store page, which opens after clicking Rate app button
	 */
	public void setGooglePlayRateUrl(String googlePlayRateUrl)
	{
		this.googlePlayRateUrl = googlePlayRateUrl;
	}

	/**
	 * @param headerColor Header color in ARGB format (eg. 0xff00ff00)
	 */
	public void setHeaderColor(int headerColor)
	{
		this.headerColor = headerColor;
	}

	public void setHelpUrl(String helpUrl)
	{
		this.helpUrl = helpUrl;
	}

	/**
	 * @param hideCategorySearchBar If TRUE, hides search bar of categories
	 */
	public void setHideCategorySearchBar(boolean hideCategorySearchBar)
	{
		this.hideCategorySearchBar = hideCategorySearchBar;
	}

	/**
	 * @param hideComingSoonProducts If true, hide products which are marked as "Coming Soon"
	 */
	public void setHideComingSoonProducts(boolean hideComingSoonProducts)
	{
		this.hideComingSoonProducts = hideComingSoonProducts;
	}

	public void setHideStatusBar(boolean hideStatusBar)
	{
		this.hideStatusBar = hideStatusBar;
	}

	public void setHostAppActivity(String hostAppActivity)
	{
		this.hostAppActivity = hostAppActivity;
	}

	public void setImageUris(List<String> imageUris)
	{
		this.imageUris = imageUris;
	}

	/**
	 * Sets the id and the flags together; setJumpToScreenId and setJumpToScreenFlags each change
	 * only one of them.
	 */
	public void setJumpToScreen(int screenId, int flags)
	{
		jumpToScreenId = screenId;
		jumpToScreenFlags = flags;
	}

	public void setJumpToScreenFlags(int flags)
	{
		jumpToScreenFlags = flags;
	}

	public void setJumpToScreenId(int screenId)
	{
		jumpToScreenId = screenId;
	}

	public void setLiveApplication(boolean val)
	{
		isLiveApplication = val;
	}

	public void setLiveTestingApplication(boolean val)
	{
		isLiveTestingApplication = val;
	}

	public void setMenuIconGear(boolean isGear)
	{
		menuIconGear = isGear;
	}

	/**
	 * @param partnerName Name of custom partner
	 */
	public void setPartnerName(String partnerName)
	{
		this.partnerName = partnerName;
	}

	public void setPassedImageThumb(boolean isPassedImageThumb)
	{
		this.passedImageThumb = isPassedImageThumb;
	}

	public void setPayPalClientId(String payPalClientId)
	{
		this.payPalClientId = payPalClientId;
	}

	public void setPaymentOptions(int options)
	{
		paymentOptions = options;
	}

	/**
	 * Stores the caller's list reference; the default photo source is matched against this list
	 * whenever getDefaultPhotoSource is called.
	 */
	public void setPhotoSources(List<PhotoSource> photoSources)
	{
		this.photoSources = photoSources;
	}

	public void setPhotoSourcesDisabled(boolean val)
	{
		isPhotosourcesDisabled = val;
	}

	public void setProductFromApp(ProductType productType)
	{
		productFromApp = productType;
	}

	public void setProductSkuFromApp(String val)
	{
		productSkuFromApp = val;
	}

	public void setPromoCode(String promoCode)
	{
		this.promoCode = promoCode;
	}

	/**
	 * @param recipeID Recipe ID
	 */
	public void setRecipeID(String recipeID)
	{
		this.recipeID = recipeID;
	}

	public void setRightSideMenu(boolean isRightSideMenu)
	{
		rightSideMenu = isRightSideMenu;
	}

	public void setRotateAllowedInCropScreen(boolean isRotateAllowed)
	{
		rotateAllowedInCropScreen = isRotateAllowed;
	}

	public void setSdkAppearsFromRight(boolean val)
	{
		sdkAppearsFromRight = val;
	}

	public void setSdkDemo(boolean val)
	{
		sdkDemo = val;
	}

	public void setShowAddMoreProductsInShoppingCart(boolean isVisible)
	{
		showAddMoreProductsInShoppingCart = isVisible;
	}

	public void setShowFeaturedProductsByDefault(boolean showFeaturedProductsByDefault)
	{
		this.showFeaturedProductsByDefault = showFeaturedProductsByDefault;
	}

	public void setShowHelp(boolean showHelp)
	{
		this.showHelp = showHelp;
	}

	public void setShowOptionsInCustomize(boolean isVisible)
	{
		showOptionsInCustomize = isVisible;
	}

	public void setShowPhotosInCustomize(boolean isVisible)
	{
		showPhotosInCustomize = isVisible;
	}

	/**
	 * Stores the caller's reference in place of the default list; null is stored as given.
	 */
	public void setSideMenuButtonsTop(List<SideMenuButton> buttons)
	{
		this.sideMenuButtonsTop = buttons;
	}

	/**
	 * Set TRUE for enabling side menu
	 */
	public void setSideMenuEnabled(boolean isEnabled)
	{
		isSideMenuEnabled = isEnabled;
	}

	/**
	 * Stores the caller's reference in place of the default list; null is stored as given.
	 */
	public void setSideMenuInfoButtons(List<SideMenuInfoButton> buttons)
	{
		this.sideMenuInfoButtons = buttons;
	}

	/**
	 * Skip SDK's Product Details screen
	 */
	public void setSkipProductDetails(boolean val)
	{
		skipProductDetails = val;
	}

	/**
	 * Set TRUE for enabling splash screen
	 */
	public void setSplashScreenEnabled(boolean isEnabled)
	{
		isSplashScreenEnabled = isEnabled;
	}

	public void setSplashScreenTimeout(int ms)
	{
		splashScreenTimeout = ms;
	}

	public void setStepByStep(boolean val)
	{
		stepByStep = val;
	}

	public void setSupportEmail(String email)
	{
		supportEmail = email;
	}

	public void setTextAllowedInCropScreen(boolean isTextAllowed)
	{
		textAllowedInCropScreen = isTextAllowed;
	}

	/**
	 * Same effect as calling the three crop screen setters one after another.
	 */
	public void setUpCropScreen(boolean isRotateAllowed, boolean isTextAllowed, boolean isEffectsAllowed)
	{
		rotateAllowedInCropScreen = isRotateAllowed;
		textAllowedInCropScreen = isTextAllowed;
		effectsAllowedInCropScreen = isEffectsAllowed;
	}

	public void setVersionHiddenInSideMenu(boolean isHidden)
	{
		versionHiddenInSideMenu = isHidden;
	}

	/**
	 * Setter without a set prefix; its value is read back through isThreeButtonsBarStyle.
	 */
	public void useThreeButtonsBarStyle(boolean isEnabled)
	{
		threeButtonsBarStyle = isEnabled;
	}
}

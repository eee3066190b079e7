/*
 * Runs a form for entering or editing a shipping address, and has it validated before it is
 * stored. The form can be prefilled from a stored address (the "ADDRESS_TO_EDIT" index) or from a
 * picked device contact. A contact's duplicate postal addresses, phone numbers and emails are
 * narrowed through one choice dialog at a time before the form is filled. onClickSaveAddress
 * checks the fields and keeps their values in the string fields, then asks for business or
 * residential. validateAddress sends the address to AddressService, and processValidationResponse
 * either saves it to the stored list and finishes, shows a suggestion panel, or shows a failure or
 * retry dialog. onResume waits for the loader thread before refreshForm applies the current
 * country.
 */
package print.io;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.AutocompletePlace;
import print.io.beans.ContactInfo;
import print.io.beans.CountryCode;
import print.io.beans.EmailAddress;
import print.io.beans.PhoneNumber;
import print.io.beans.PostalAddress;
import print.io.beans.State;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.ProposedAddress;
import print.io.beans.response.ValidateAddressResponse;
import print.io.view.AutoCompleteTextViewFont;
import print.io.view.OverlayView;

import unnamed.AddressService;
import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.ChoiceDialogFragment;
import unnamed.ConfirmationDialogs;
import unnamed.DialogRequest;
import unnamed.DialogUtils;
import unnamed.PlaceAutocompleteAdapter;
import unnamed.SdkProperties;
import unnamed.StringUtils;
import unnamed.TextFormats;
import unnamed.AppUtils;
import unnamed.WindowUtils;

public class ActivityAddAddress extends ActivitySideMenu {

	/**
	 * onActivityResult matches this code to recognise the contacts picker's result; other request
	 * codes only reach super.
	 */
	private static final int REQUEST_CODE_CONTACTS = 49158;

	/**
	 * Values read by onClickSaveAddress. They outlive later edits to the form and feed
	 * validateAddress, showSuggestion and onClickEditAddressAttempt.
	 */
	private String firstName, lastName, street1, street2, city, stateCode, postalCode, phone, email;

	private EditText firstNameEdit, lastNameEdit, street2Edit, cityEdit, countryEdit, phoneEdit, emailEdit;
	private PlaceAutocompleteAdapter placeAdapter;
	private AutoCompleteTextView street1Edit, zipEdit;
	private AutoCompleteTextViewFont stateEdit;
	private OverlayView overlayView;
	private ScrollView scrollView;
	private ContactInfo contactInfo;
	/**
	 * The candidate built by validateAddress; processValidationResponse overwrites parts of it
	 * with the proposal and stores it.
	 */
	private Address address;
	/**
	 * The stored entry being edited; it is used only to prefill the form.
	 */
	private Address editedAddress;

	/**
	 * The dialog currently shown by resolveMultipleContactInfo, kept so onPause can dismiss it.
	 */
	private ChoiceDialogFragment<?> choiceDialog;

	/**
	 * The last validation result; null sends processValidationResponse to the retry dialog.
	 */
	private ValidateAddressResponse validationResponse;

	/**
	 * Position in the stored list to replace; -1, the intent default, means append a new address.
	 */
	private int editIndex;

	private View addressTypeLayout;
	private View suggestionView;

	/**
	 * Fixed order used for first-empty focus and for Next-key navigation; zip comes before city
	 * here.
	 */
	private EditText[] formFields;

	private ProgressBar streetProgress;

	/**
	 * Loaded only for US or CA; otherwise it stays null and the name-to-code lookup in
	 * onClickSaveAddress is skipped.
	 */
	private List<State> states;

	/**
	 * Focuses the first empty field in formFields order. When every field is filled, it drops
	 * focus and the keyboard instead, so a complete form ends without a keyboard.
	 */
	private void focusFirstEmptyField() {
		for (EditText field : formFields) {
			if (StringUtils.isEmpty(field.getText().toString())) {
				field.requestFocus();
				return;
			}
		}
		EditText editText = findFocusedField();
		if (editText != null) {
			editText.clearFocus();
			hideKeyboard();
		}
	}

	private void hideKeyboard() {
		AppUtils.hideKeyboard(this, formFields);
	}

	/**
	 * Example: with the score at or above ADDRESS_MIN_VALID_VERIFICATION_SCORE, the proposed city,
	 * postal code, state and first street line replace the entered ones and the address is stored.
	 * Below that score, the proposal is shown as a suggestion, or a failure message appears when
	 * there is none.
	 */
	private void processValidationResponse() {
		if (validationResponse != null) {
			if (validationResponse.isValid()) {
				if (validationResponse.getScore() >= SdkProperties.getInt("ADDRESS_MIN_VALID_VERIFICATION_SCORE")) {
					address.setCity(validationResponse.getProposedAddress().getCity());
					address.setPostalCode(validationResponse.getProposedAddress().getPostalCode());
					address.setState(validationResponse.getProposedAddress().getStateOrProvinceCode());
					if (validationResponse.getProposedAddress().getStreetLines().length > 0)
						address.setLine1(validationResponse.getProposedAddress().getStreetLines()[0]);
					// The list is reloaded from storage on each save; a null result becomes an
					// empty list.
					List<Address> addresses = Address.loadAddresses(this);
					if (addresses == null)
						addresses = new ArrayList<Address>();
					// Replacing in place keeps the entry's position. For example, editIndex 2 in a
					// list of 5 removes item 2 and inserts the new one at 2. An index of -1, or
					// one past the list's end, appends instead.
					if (editIndex > -1 && addresses.size() > editIndex) {
						addresses.remove(editIndex);
						addresses.add(editIndex, address);
					} else {
						addresses.add(address);
					}
					Address.saveAddresses(this, addresses);

					// RESULT_OK tells the caller that the stored list was written.
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				} else {
					ProposedAddress proposedAddress = validationResponse.getProposedAddress();
					if (proposedAddress != null) {
						showSuggestion(proposedAddress);
					} else {
						DialogUtils.showMessage(this, getString(R.string.address_validation_failed));
					}
				}
			} else {
				DialogUtils.showMessage(this, getString(R.string.address_validation_failed));
			}
		} else {
			DialogUtils.showRetryDialog(this);
		}
	}

	/**
	 * Reads every phone row for the contact id into a PhoneNumber holding the number and type. The
	 * list is empty when the contact has none.
	 */
	private List<PhoneNumber> loadPhoneNumbers(long contactId) {
		List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>(2);
		Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[] { Long.toString(contactId) },
			null);
		while (phones.moveToNext()) {
			PhoneNumber phoneNumber = new PhoneNumber();
			phoneNumber.number = phones.getString(phones.getColumnIndex(Phone.NUMBER));
			phoneNumber.type = phones.getInt(phones.getColumnIndex(Phone.TYPE));
			phoneNumbers.add(phoneNumber);
		}
		phones.close();
		return phoneNumbers;
	}

	/**
	 * data's URI names the picked contact. Its _ID is read first and then used to query the name
	 * row, postal, email and phone data in turn. Returns null when the first query gives no row.
	 */
	private ContactInfo loadContact(Intent data) {
		Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			ContactInfo contactInfo = new ContactInfo();

			long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			// The first cursor is closed before the variable is reused for the name query.
			cursor.close();
			cursor = getContentResolver().query(Data.CONTENT_URI, null, Data.MIMETYPE + " = ? AND " + Data.CONTACT_ID + " = ?",
				new String[] { StructuredName.CONTENT_ITEM_TYPE, Long.toString(contactId) }, StructuredName.GIVEN_NAME);
			// Only the first structured-name row, sorted by given name, is used; the names stay
			// unset when there is none.
			if (cursor.moveToFirst()) {
				contactInfo.firstName = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
				contactInfo.lastName = cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
			}
			cursor.close();
			contactInfo.postalAdresses = loadPostalAddresses(contactId);
			contactInfo.emailAddresses = loadEmailAddresses(contactId);
			contactInfo.phoneNumbers = loadPhoneNumbers(contactId);

			return contactInfo;
		}
		return null;
	}

	private void showMessage(int messageId) {
		Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Red stroke with padding kept; the grey reset at the start of onClickSaveAddress removes it
	 * on the next attempt.
	 */
	private void highlightField(View field) {
		AppUtils.setBackgroundResourceKeepPadding(field, R.drawable.red_stroke);
		field.requestFocus();
	}

	/**
	 * Takes the merged contact address type (print.io.beans.Address, not the stored Address); null
	 * leaves the form as it is.
	 */
	private void fillFormFromContactAddress(print.io.beans.Address scannedAddress) {
		// Fill the form from the given address
		if (scannedAddress != null) {
			firstNameEdit.setText(scannedAddress.firstName);
			lastNameEdit.setText(scannedAddress.lastName);
			street1Edit.setText(scannedAddress.street);
			street2Edit.setText(scannedAddress.street2);
			cityEdit.setText(scannedAddress.city);
			stateEdit.setText(scannedAddress.state);
			zipEdit.setText(scannedAddress.postalCode);
			phoneEdit.setText(scannedAddress.phoneNumber);
			emailEdit.setText(scannedAddress.emailAddress);
			focusFirstEmptyField();
		}
	}

	/**
	 * Prefills the form from a stored address when editing; null leaves the form unchanged.
	 */
	private void fillFormFromAddress(Address address) {
		// Fill the form from the given address
		if (address != null) {
			firstNameEdit.setText(address.getFirstName());
			lastNameEdit.setText(address.getLastName());
			street1Edit.setText(address.getLine1());
			street2Edit.setText(address.getLine2());
			cityEdit.setText(address.getCity());
			stateEdit.setText(address.getState());
			zipEdit.setText(address.getPostalCode());
			phoneEdit.setText(address.getPhone());
			emailEdit.setText(address.getEmail());
			focusFirstEmptyField();
		}
	}

	/**
	 * Puts the proposal above the entered street, city, state and zip. Both country lines show the
	 * current country, because the proposal's country is not read.
	 */
	private void showSuggestion(ProposedAddress proposedAddress) {
		if (proposedAddress != null) {
			// With an empty street-line array the entered street stands, as the save path keeps it.
			((TextView)suggestionView.findViewById(R.id.textview_suggested_address)).setText(proposedAddress.getStreetLines().length > 0
				? proposedAddress.getStreetLines()[0] : street1);
			((TextView)suggestionView.findViewById(R.id.textview_suggested_city_zip)).setText(TextFormats.joinWithComma(proposedAddress.getCity(),
				proposedAddress.getStateOrProvinceCode(), proposedAddress.getPostalCode()));
			((TextView)suggestionView.findViewById(R.id.textview_suggested_country)).setText(StringUtils.normalize(getCountry().getName()));

			((TextView)suggestionView.findViewById(R.id.textview_initial_address)).setText(street1);
			((TextView)suggestionView.findViewById(R.id.textview_initial_city_zip)).setText(TextFormats.joinWithComma(city, stateCode, postalCode));
			((TextView)suggestionView.findViewById(R.id.textview_initial_country)).setText(StringUtils.normalize(getCountry().getName()));

			// INVISIBLE rather than GONE keeps the icon's space in the layout when help is turned
			// off.
			if (!PIO.getConfig().isShowHelp()) suggestionView.findViewById(R.id.imageview_info).setVisibility(View.INVISIBLE);
			suggestionView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Names, street lines, city and state are normalized; postal code, phone and email go in as
	 * entered, with the current country's code. The callback stores the result before processing
	 * it, so the accept and edit buttons can read it later.
	 */
	private void validateAddress(boolean isBusinessAddress) {
		addressTypeLayout.setVisibility(View.GONE);
		address = new Address(StringUtils.normalize(firstName), StringUtils.normalize(lastName), StringUtils.normalize(street1),
			StringUtils.normalize(street2), StringUtils.normalize(city), StringUtils.normalize(stateCode), getCountry().getCode(), postalCode,
			isBusinessAddress, phone, email);
		final ActivityAddAddress context = ActivityAddAddress.this;
		AddressService.validateAddress(address, context, new DialogRequest<ValidateAddressResponse>() {

			@Override
			public void onResponse(ValidateAddressResponse result) {
				context.validationResponse = result;
				processValidationResponse();
			}
		});
	}

	/**
	 * Reads every postal row for the contact id, copying street, city, region, postcode, country
	 * and type.
	 */
	private List<PostalAddress> loadPostalAddresses(long id) {
		List<PostalAddress> postalAddresses = new ArrayList<PostalAddress>(2);
		Cursor addresses = getContentResolver().query(Data.CONTENT_URI, null, Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
			new String[] { Long.toString(id), StructuredPostal.CONTENT_ITEM_TYPE }, null);
		while (addresses.moveToNext()) {
			PostalAddress postalAddress = new PostalAddress();
			postalAddress.street = addresses.getString(addresses.getColumnIndex(StructuredPostal.STREET));
			postalAddress.city = addresses.getString(addresses.getColumnIndex(StructuredPostal.CITY));
			postalAddress.state = addresses.getString(addresses.getColumnIndex(StructuredPostal.REGION));
			postalAddress.postalCode = addresses.getString(addresses.getColumnIndex(StructuredPostal.POSTCODE));
			postalAddress.country = addresses.getString(addresses.getColumnIndex(StructuredPostal.COUNTRY));
			postalAddress.type = addresses.getInt(addresses.getColumnIndex(StructuredPostal.TYPE));
			postalAddresses.add(postalAddress);
		}
		addresses.close();
		return postalAddresses;
	}

	/**
	 * Binds the views and wires Next-key navigation, street autocomplete, the country picker and
	 * keyboard-resize scrolling.
	 */
	private void bindViews() {
		overlayView = (OverlayView)findViewById(R.id.overlay_view);
		scrollView = (ScrollView)findViewById(R.id.scrollview_content);
		suggestionView = findViewById(R.id.item_address_validation);
		addressTypeLayout = findViewById(R.id.layout_address_type);
		firstNameEdit = (EditText)findViewById(R.id.edittext_first_name);
		lastNameEdit = (EditText)findViewById(R.id.edittext_last_name);
		street1Edit = (AutoCompleteTextView)findViewById(R.id.autocompletetextview_street_1);
		streetProgress = (ProgressBar)findViewById(R.id.progressbar_street_1);
		street2Edit = (EditText)findViewById(R.id.edittext_street_2);
		cityEdit = (EditText)findViewById(R.id.edittext_city);
		stateEdit = (AutoCompleteTextViewFont)findViewById(R.id.edittext_state);
		countryEdit = (EditText)findViewById(R.id.edittext_country);
		zipEdit = (AutoCompleteTextViewFont)findViewById(R.id.edittext_zip_code);
		phoneEdit = (EditText)findViewById(R.id.edittext_phone_num);
		emailEdit = (EditText)findViewById(R.id.edittext_email);
		formFields = new EditText[] { firstNameEdit, lastNameEdit, street1Edit, street2Edit, zipEdit, cityEdit, stateEdit, phoneEdit, emailEdit };
		TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

			// Walks forward from view's position and wraps, so the view itself is checked last.
			// Example with 9 fields: from email at 8 it checks 0 through 8. Returns null when the
			// view is not a form field or no field is empty.
			private TextView findNextEmptyField(TextView view) {
				int currentPos = AppUtils.indexOfIdentity(formFields, view);
				if (currentPos != -1) {
					for (int i = 0; i < formFields.length; i++) {
						// The modulo wraps past the end, so position 8 becomes 0.
						currentPos = ++currentPos % formFields.length;
						if (StringUtils.isEmpty(formFields[currentPos].getText().toString())) return formFields[currentPos];
					}
				}
				return null;
			}

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// The mask keeps only the action bits; any action other than Next returns false
				// and is left to default handling.
				if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
					TextView nextEmptyField = findNextEmptyField(view);
					if (nextEmptyField != null) {
						int keyboardNextKeyCode = EditorInfo.IME_ACTION_NEXT;
						// When a search from the target comes back to the target itself, it is the
						// only empty field, so its key becomes Done.
						if (nextEmptyField == findNextEmptyField(nextEmptyField)) keyboardNextKeyCode = EditorInfo.IME_ACTION_DONE;
						nextEmptyField.setImeOptions(keyboardNextKeyCode);
						nextEmptyField.requestFocus();
					}
					// Next is consumed even when no field is empty, so focus does not move.
					return true;
				}
				return false;
			}
		};
		for (EditText editText : formFields) {
			editText.setOnEditorActionListener(onEditorActionListener);
		}

		// Suggestions are limited to the current country; refreshForm updates the code after the
		// country changes.
		placeAdapter = new PlaceAutocompleteAdapter(this, R.layout.list_item_place_autocomplete);
		placeAdapter.setCountryCode(getCountry().getCode());
		street1Edit.setAdapter(placeAdapter);
		street1Edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				streetProgress.setVisibility(View.VISIBLE);

				PlaceAutocompleteAdapter adapter = (PlaceAutocompleteAdapter)adapterView.getAdapter();
				final AutocompletePlace place = adapter.getPlaces().get(position);
				// Leading numeric terms are appended with a trailing space, and the first
				// non-numeric term is appended before the loop stops. Example: "12", "Main St",
				// "Springfield" gives "12 Main St".
				StringBuilder streetBuilder = new StringBuilder();
				for (AutocompletePlace.Term term : place.terms) {
					streetBuilder.append(term.value);
					if (!term.value.matches("[0-9]+"))
						break;
					else streetBuilder.append(' ');
				}
				street1Edit.setText(streetBuilder.toString());
				street2Edit.requestFocus();

				// City, state and zip come from the place details response; the progress bar stays
				// visible until it arrives.
				AddressService.getGooglePlacesDetails(place.reference, ActivityAddAddress.this, new DialogRequest<print.io.beans.Address>() {

					@Override
					public void onResponse(print.io.beans.Address address) {
						streetProgress.setVisibility(View.INVISIBLE);

						// A US result switches the zip field to a numeric keyboard.
						if ("United States".equalsIgnoreCase(address.country))
							zipEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
						else zipEdit.setInputType(InputType.TYPE_CLASS_TEXT);

						cityEdit.setText(address.city);
						stateEdit.setText(address.state);
						zipEdit.setText(address.postalCode);
					}
				});
			}
		});

		// The country field is clickable only when the config allows a change. After confirmation
		// it opens ActivityCountry, and refreshForm applies the new country on resume.
		if (PIO.getConfig().isChangeableCountry()) {
			countryEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogUtils.showConfirmDialog(ActivityAddAddress.this, getString(R.string.country_edit_text_warning_message),
						new ConfirmationDialogs.Listener() {

							@Override
							public void onResult(boolean isAccepted) {
								if (isAccepted) {
									Intent intent = new Intent(ActivityAddAddress.this, ActivityCountry.class);
									startActivity(intent);
								}
							}
						});
				}
			});
		}

		overlayView.setOnSizeChangeListener(new OverlayView.OnSizeChangeListener() {

			// A buffer reused across calls to getLocationOnScreen.
			int[] location = new int[2];

			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				// Example: a field at screen y 900 with height 60 ends at 960. With an overlay
				// height of 800, the scroll view moves by 160.
				EditText focusedField = findFocusedField();
				if (focusedField != null) {
					focusedField.getLocationOnScreen(this.location);
					int overlayEnd = overlayView.getHeight();
					int fieldEnd = this.location[1] + focusedField.getHeight();
					if (overlayEnd < fieldEnd) scrollView.scrollBy(0, fieldEnd - overlayEnd);
				}
			}
		});
	}

	/**
	 * Reads every email row for the contact id, with its address and type.
	 */
	private List<EmailAddress> loadEmailAddresses(long id) {
		List<EmailAddress> emailAddresses = new ArrayList<EmailAddress>(2);
		Cursor addresses = getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[] { Long.toString(id) }, null);
		while (addresses.moveToNext()) {
			EmailAddress address = new EmailAddress();
			address.address = addresses.getString(addresses.getColumnIndex(Email.ADDRESS));
			address.type = addresses.getInt(addresses.getColumnIndex(Email.TYPE));
			emailAddresses.add(address);
		}
		addresses.close();
		return emailAddresses;
	}

	/**
	 * Runs on the UI thread after the loader thread finishes. It shows the country name and makes
	 * the field non-focusable, so it cannot be typed into but its click listener still applies.
	 */
	private void refreshForm() {
		Analytics.getInstance(this).trackScreen("Add Address");
		if (getCountry() != null) {
			countryEdit.setText(getCountry().getName());
			countryEdit.setFocusable(false);
			placeAdapter.setCountryCode(getCountry().getCode());
			// The state suggestions follow a country changed in ActivityCountry as well.
			loadStates();
			// US zip codes get a numeric keyboard; every other country gets text input.
			if (CountryCode.US.equalsCode(getCountry().getCode())) {
				zipEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else {
				zipEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}
		focusFirstEmptyField();
	}

	/**
	 * Handles one list at a time, in the order postal, phone, email, and returns right after
	 * showing a dialog so only one is open. Selecting keeps just the chosen item, and clearing
	 * empties the list. Either action recurses, so the next list with more than one entry gets its
	 * own dialog. Once hasMultipleInfo() is false, the merged address fills the form.
	 */
	private void resolveMultipleContactInfo() {
		if (contactInfo.hasMultipleInfo()) {
			if (contactInfo.postalAdresses != null && contactInfo.postalAdresses.size() > 1) {
				final ChoiceDialogFragment<PostalAddress> dialog = new ChoiceDialogFragment<PostalAddress>();
				dialog.setTitle(getString(R.string.select_address));
				dialog.setItems(contactInfo.postalAdresses);
				dialog.setItemViewFactory(new ChoiceDialogFragment.ItemViewFactory<PostalAddress>() {

					@Override
					public View createView(LayoutInflater inflater, ViewGroup container, PostalAddress item) {
						View itemView = inflater.inflate(R.layout.item_dialog_single_choice, container, false);
						((TextView)itemView.findViewById(R.id.item_text)).setText(item.toString());
						return itemView;
					}
				});
				dialog.setSelectionListener(new ChoiceDialogFragment.SelectionListener<PostalAddress>() {

					@Override
					public void onSelect(PostalAddress selectedItem) {
						contactInfo.postalAdresses.clear();
						contactInfo.postalAdresses.add(selectedItem);
						// The dialog is dismissed before recursing, which may open the next one.
						dialog.dismiss();
						resolveMultipleContactInfo();
					}

					@Override
					public void onClear() {
						contactInfo.postalAdresses.clear();
						resolveMultipleContactInfo();
					}
				});
				dialog.show(getSupportFragmentManager(), ChoiceDialogFragment.class.getName());
				choiceDialog = dialog;
				return;
			} else if (contactInfo.phoneNumbers != null && contactInfo.phoneNumbers.size() > 1) {
				final ChoiceDialogFragment<PhoneNumber> dialog = new ChoiceDialogFragment<PhoneNumber>();
				dialog.setTitle(getString(R.string.select_phone_number));
				dialog.setItems(contactInfo.phoneNumbers);
				dialog.setItemViewFactory(new ChoiceDialogFragment.ItemViewFactory<PhoneNumber>() {

					@Override
					public View createView(LayoutInflater inflater, ViewGroup container, PhoneNumber item) {
						View itemView = inflater.inflate(R.layout.item_dialog_single_choice, container, false);
						((TextView)itemView.findViewById(R.id.item_text)).setText(item.toString());
						return itemView;
					}
				});
				dialog.setSelectionListener(new ChoiceDialogFragment.SelectionListener<PhoneNumber>() {

					@Override
					public void onSelect(PhoneNumber selectedItem) {
						contactInfo.phoneNumbers.clear();
						contactInfo.phoneNumbers.add(selectedItem);
						dialog.dismiss();
						resolveMultipleContactInfo();
					}

					@Override
					public void onClear() {
						contactInfo.phoneNumbers.clear();
						resolveMultipleContactInfo();
					}
				});
				dialog.show(getSupportFragmentManager(), ChoiceDialogFragment.class.getName());
				choiceDialog = dialog;
				return;
			} else if (contactInfo.emailAddresses != null && contactInfo.emailAddresses.size() > 1) {
				final ChoiceDialogFragment<EmailAddress> dialog = new ChoiceDialogFragment<EmailAddress>();
				dialog.setTitle(getString(R.string.select_email));
				dialog.setItems(contactInfo.emailAddresses);
				dialog.setItemViewFactory(new ChoiceDialogFragment.ItemViewFactory<EmailAddress>() {

					@Override
					public View createView(LayoutInflater inflater, ViewGroup container, EmailAddress item) {
						View itemView = inflater.inflate(R.layout.item_dialog_single_choice, container, false);
						((TextView)itemView.findViewById(R.id.item_text)).setText(item.toString());
						return itemView;
					}
				});
				dialog.setSelectionListener(new ChoiceDialogFragment.SelectionListener<EmailAddress>() {

					@Override
					public void onSelect(EmailAddress selectedItem) {
						contactInfo.emailAddresses.clear();
						contactInfo.emailAddresses.add(selectedItem);
						dialog.dismiss();
						resolveMultipleContactInfo();
					}

					@Override
					public void onClear() {
						contactInfo.emailAddresses.clear();
						resolveMultipleContactInfo();
					}
				});
				dialog.show(getSupportFragmentManager(), ChoiceDialogFragment.class.getName());
				choiceDialog = dialog;
				return;
			}
		} else {
			fillFormFromContactAddress(contactInfo.toAddress());
			// Clearing contactInfo stops onPostResume from running the resolution again.
			contactInfo = null;
			choiceDialog = null;
		}
	}

	/**
	 * Suggestions exist only for US and CA, filtered by country code; other countries get an empty
	 * list and so no suggestions.
	 */
	private void loadStates() {
		List<String> stateNames = new ArrayList<String>();
		if (CountryCode.US.equalsCode(getCountry().getCode()) || CountryCode.CA.equalsCode(getCountry().getCode())) {
			states = State.loadStates(this);
			for (State state : State.filterSates(states, getCountry().getCode()))
				stateNames.add(state.getName());
		}
		stateEdit.setAutoCompleteItems(stateNames);
	}

	/**
	 * Returns null when no form field has focus.
	 */
	private EditText findFocusedField() {
		for (EditText field : formFields) {
			if (field.isFocused()) return field;
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CONTACTS) {
			if (resultCode == RESULT_OK) {
				contactInfo = loadContact(data);
				// contactInfo is kept even without an address, so its names, phone and email still
				// fill the form in onPostResume.
				if (contactInfo != null && !contactInfo.hasAddress()) showMessage(R.string.no_address_saved_for_contact);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A first Back closes the business/residential chooser; the next one leaves the screen.
		if (addressTypeLayout.isShown()) {
			addressTypeLayout.setVisibility(View.GONE);
		} else {
			hideKeyboard();
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	public void onClickAcceptSuggestion(View v) {
		suggestionView.setVisibility(View.GONE);
		// Setting the score to 100 lets the second pass take the save branch whenever the
		// configured minimum is 100 or less. With no response, processValidationResponse shows the
		// retry dialog.
		if (validationResponse != null) validationResponse.setScore(100);
		processValidationResponse();
	}

	public void onClickBack(View v) {
		onBackPressed();
	}

	public void onClickBusinessAddress(View view) {
		validateAddress(true);
	}

	public void onClickEditAddressAttempt(View v) {
		// Restores the values captured at save time and drops the suggestion.
		firstNameEdit.setText(firstName);
		lastNameEdit.setText(lastName);
		street1Edit.setText(street1);
		street2Edit.setText(street2);
		cityEdit.setText(city);
		stateEdit.setText(stateCode);
		countryEdit.setText(getCountry().getName());
		zipEdit.setText(postalCode);
		phoneEdit.setText(phone);
		emailEdit.setText(email);

		suggestionView.setVisibility(View.GONE);
	}

	public void onClickEditSuggestion(View v) {
		// Names, phone and email come from the captured values; the address parts come from the
		// proposal.
		firstNameEdit.setText(firstName);
		lastNameEdit.setText(lastName);

		// Each proposed street line replaces its field only when the proposal has it; with none,
		// street1 keeps the entered street, as the save path does.
		if (validationResponse.getProposedAddress().getStreetLines().length > 0)
			street1Edit.setText(validationResponse.getProposedAddress().getStreetLines()[0]);
		if (validationResponse.getProposedAddress().getStreetLines().length > 1)
			street2Edit.setText(validationResponse.getProposedAddress().getStreetLines()[1]);

		cityEdit.setText(validationResponse.getProposedAddress().getCity());
		stateEdit.setText(validationResponse.getProposedAddress().getStateOrProvinceCode());
		countryEdit.setText(getCountry().getName());
		zipEdit.setText(validationResponse.getProposedAddress().getPostalCode());
		phoneEdit.setText(phone);
		emailEdit.setText(email);

		suggestionView.setVisibility(View.GONE);
	}

	@Override
	public void onClickHelp(View v) {
		hideKeyboard();
		// Help text depends on whether the suggestion panel is showing.
		DialogUtils.showInfoDialog(this, getString(suggestionView.isShown() ? R.string.help_address_validation : R.string.help_product_add_address));
	}

	public void onClickPickFromContacts(View view) {
		Analytics.getInstance(this).trackEvent(new AnalyticsEvent("Addresses", "Shipping Address - Create New - Pick from Contacts",
			"Shipping Address - Create New - Pick from Contacts", 0L));
		// The picker's result comes back to onActivityResult under REQUEST_CODE_CONTACTS.
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
		contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		startActivityForResult(contactPickerIntent, REQUEST_CODE_CONTACTS);
	}

	public void onClickResidentialAddress(View view) {
		validateAddress(false);
	}

	/**
	 * Fields are checked in order, and the first failure shows a toast and a red highlight. Each
	 * value read is kept in its string field. When every check passes, the keyboard hides and the
	 * type chooser appears, whose buttons call validateAddress.
	 */
	public void onClickSaveAddress(View v) {
		// Reset the error state of all fields
		AppUtils.setViewsBackgroundColor(Color.rgb(239, 239, 242), formFields);

		// Get values from layout and validate them
		firstName = firstNameEdit.getText().toString();
		if (StringUtils.isEmpty(firstName)) {
			showMessage(R.string.empty_first_name);
			highlightField(firstNameEdit);
			return;
		}

		lastName = lastNameEdit.getText().toString();
		if (StringUtils.isEmpty(lastName)) {
			showMessage(R.string.empty_last_name);
			highlightField(lastNameEdit);
			return;
		}

		street1 = street1Edit.getText().toString();
		if (StringUtils.isEmpty(street1)) {
			showMessage(R.string.empty_street);
			highlightField(street1Edit);
			return;
		}

		street2 = street2Edit.getText().toString();

		postalCode = zipEdit.getText().toString();
		// Zip is required only for US addresses.
		if (StringUtils.isEmpty(postalCode) && CountryCode.US.equalsCode(getCountry().getCode())) {
			showMessage(R.string.empty_zip_code);
			highlightField(zipEdit);
			return;
		}

		city = cityEdit.getText().toString();
		if (StringUtils.isEmpty(city)) {
			showMessage(R.string.empty_city);
			highlightField(cityEdit);
			return;
		}

		// For US or CA, the typed text must equal a loaded state name exactly to be turned into
		// that state's code. Unmatched text, and text for other countries, is kept as typed.
		stateCode = null;
		if (CountryCode.US.equalsCode(getCountry().getCode()) || CountryCode.CA.equalsCode(getCountry().getCode())) {
			if (states != null) {
				for (State state : states) {
					if (stateEdit.getText().toString().equals(state.getName())) {
						stateCode = state.getCode();
						break;
					}
				}
			}
			if (stateCode == null) {
				stateCode = stateEdit.getText().toString();
			}
		} else {
			stateCode = stateEdit.getText().toString();
		}
		// State is required only for US, judged on the raw text rather than the resolved code.
		if (StringUtils.isEmpty(stateEdit.getText().toString()) && CountryCode.US.equalsCode(getCountry().getCode())) {
			showMessage(R.string.empty_state);
			highlightField(stateEdit);
			return;
		}

		phone = phoneEdit.getText().toString();
		// Length counts every character, separators included. Example: "555-1234" has 8
		// characters, so it fails for US (under 10) but passes elsewhere (5 or more).
		if (StringUtils.isEmpty(phone) || (phone.length() < 10 && CountryCode.US.equalsCode(getCountry().getCode())) ||
			(phone.length() < 5 && !CountryCode.US.equalsCode(getCountry().getCode()))) {
			showMessage(R.string.empty_telephone_num);
			highlightField(phoneEdit);
			return;
		}

		email = emailEdit.getText().toString();
		// An empty email shows a message and a highlight; this branch does not show the type
		// chooser.
		if (StringUtils.isEmpty(email)) {
			showMessage(R.string.empty_email);
			highlightField(emailEdit);
		} else if (!AppUtils.isValidEmail(email)) {
			showMessage(R.string.not_valid_mail);
			highlightField(emailEdit);
			return;
		} else {
			hideKeyboard();
			addressTypeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		if (PIO.getConfig().isHideStatusBar()) WindowUtils.hideStatusBar(this);

		bindViews();
		try {
			// Any failure while loading the entry to edit is printed, and the form is then left
			// unfilled.
			editIndex = getIntent().getIntExtra("ADDRESS_TO_EDIT", -1);

			if (editIndex != -1) {
				editedAddress = Address.loadAddresses(this).get(editIndex);
				fillFormFromAddress(editedAddress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (savedInstanceState != null) {
			// Restores a pending contact so onPostResume can reopen its choice dialog after
			// recreation.
			Object instanceStateContactInfo = savedInstanceState.get("INSTANCE_STATE_CONTACT_INFO");
			contactInfo = instanceStateContactInfo != null ? (ContactInfo)instanceStateContactInfo : null;
		}
		loadStates();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog is dismissed, but contactInfo stays set, so onPostResume shows the pending
		// choice again.
		if (choiceDialog != null && choiceDialog.isVisible()) choiceDialog.dismiss();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs after onActivityResult and after recreation, which is where a picked or restored
		// contact is resolved.
		if (contactInfo != null) resolveMultipleContactInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Waits off the UI thread for the loader thread, then refreshes the form on the UI thread.
		AppUtils.startThread(new Runnable() {

			@Override
			public void run() {
				awaitLoaderThread();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshForm();
					}
				});
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Parcels contactInfo so the unfinished contact choices survive recreation.
		outState.putParcelable("INSTANCE_STATE_CONTACT_INFO", contactInfo);
	}
}

/*
 * Drives the shipping-address screens under Robolectric against the test backend. Each test
 * reaches the address list through checkout from a cart of two items, then the add form that the
 * list opens for a result. Helpers fill the form's fields in one fixed order, save it as
 * residential and wait for one of three outcomes: the form finishes, shows a dialog or shows the
 * validation suggestion. A stub contacts provider answers the form's contact queries by matching
 * the selection arguments and URI text. The list's controller is kept in a field so that tests can
 * pause and resume the list after the form has saved.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import print.io.beans.Country;
import print.io.beans.productvariants.Address;
import print.io.view.swipe.SwipeItemView;
import unnamed.ChoiceDialogFragment;

/** Shipping addresses: list, add, edit, validation and its suggestion, autocomplete, contacts, states, delete. */
public class AddressTest extends SdkTestBase {

	/**
	 * Kept for the whole test; after the form saves, the tests pause and resume this controller
	 * and then expect the list's rows to show the saved addresses.
	 */
	private ActivityController<ActivityChooseShippingAddress> list;

	/** The address list, reached by checkout from a cart of two items; it is kept to come back to. */
	private ActivityChooseShippingAddress checkout() throws Exception {
		CartTest.addToCart(this, 1, "CASE-IPHONE6", 1);
		CartTest.addToCart(this, 22, "MOUSEPAD", 2);
		ActivityFeaturedProducts first = startSdk();
		first.onClickShoppingCart(null);
		ActivityShoppingCart cart = next(first);
		cart.onClickCheckout(null);
		// The intent that the cart's checkout started builds the list activity, and setup runs it
		// through its lifecycle up to resumed and visible.
		list = Robolectric.buildActivity(ActivityChooseShippingAddress.class, shadowOf(cart).getNextStartedActivity()).setup();
		return list.get();
	}

	/** The add-address form that the empty address list opens for its result. */
	private ActivityController<ActivityAddAddress> addForm() throws Exception {
		ActivityChooseShippingAddress addresses = checkout();
		// With no saved address, the list starts the add form for a result right away, so the test
		// takes that intent and checks its request code before building the form from it.
		IntentForResult add = shadowOf(addresses).getNextStartedActivityForResult();
		assertEquals(49157, add.requestCode);
		return Robolectric.buildActivity(ActivityAddAddress.class, add.intent).setup();
	}

	private static EditText field(Activity form, int id) {
		return (EditText) form.findViewById(id);
	}

	/**
	 * The order matters: fill takes its values in this order, and the empty-field test expects one
	 * message per field in the same order.
	 */
	private static final int[] FORM = { R.id.edittext_first_name, R.id.edittext_last_name, R.id.autocompletetextview_street_1,
			R.id.edittext_zip_code, R.id.edittext_city, R.id.edittext_state, R.id.edittext_phone_num, R.id.edittext_email };

	/** Fills the form: names, street, ZIP, city, state, phone, e-mail. */
	private static void fill(Activity form, String... values) {
		// Values past the eighth are ignored; passing fewer than eight throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < FORM.length; i++)
			field(form, FORM[i]).setText(values[i]);
	}

	/** Saves the form as a residential address and waits for the validation's outcome. */
	private static void saveResidential(ActivityAddAddress form) {
		form.findViewById(R.id.button_save_address).performClick();
		// A save that passes the form's own checks first asks for the address type, so this
		// assertion fails if validation stopped earlier, for example on an empty field.
		assertTrue(form.findViewById(R.id.layout_address_type).isShown());
		form.findViewById(R.id.button_residential_address).performClick();
		// Any one of the three outcomes ends the wait: the form finished after saving, a dialog
		// refused the address, or the suggestion item is shown.
		waitFor(() -> form.isFinishing() || dialogOf(form) != null || form.findViewById(R.id.item_address_validation).isShown());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void eachEmptyFieldAndABadEmailIsNamed() throws Exception {
		ActivityAddAddress form = addForm().get();
		// One message per field, in the form's order, until the last one holds a bad e-mail.
		int[] messages = { R.string.empty_first_name, R.string.empty_last_name, R.string.empty_street, R.string.empty_zip_code,
				R.string.empty_city, R.string.empty_state, R.string.empty_telephone_num, R.string.empty_email };
		String[] values = { "Ada", "Lovelace", "1 Main Street", "12345", "Springfield", "Illinois", "2175551234", "ada@" };
		// On pass i the fields before i are filled, so the save names field i; then field i is
		// filled. After the loop all eight are filled but the e-mail is "ada@", so the last save
		// names the bad e-mail and stops before the address-type choice.
		for (int i = 0; i < FORM.length; i++) {
			form.findViewById(R.id.button_save_address).performClick();
			assertEquals(form.getString(messages[i]), ShadowToast.getTextOfLatestToast());
			field(form, FORM[i]).setText(values[i]);
		}
		form.findViewById(R.id.button_save_address).performClick();
		assertEquals(form.getString(R.string.not_valid_mail), ShadowToast.getTextOfLatestToast());
		assertFalse(form.findViewById(R.id.layout_address_type).isShown());
	}

	@Test
	public void suggestionCanBeRefusedEditedOrAccepted() throws Exception {
		ActivityAddAddress form = addForm().get();
		// The street is known to the backend, in another city with another ZIP code.
		fill(form, "Ada", "Lovelace", "1600 Amphitheatre Parkway", "94301", "Palo Alto", "California", "6505551234", "ada@example.com");
		saveResidential(form);
		// The suggestion item shows the shared street, the backend's city line and the typed city
		// line side by side.
		assertTrue(texts(form.findViewById(R.id.item_address_validation))
				.containsAll(List.of("1600 Amphitheatre Parkway", "Mountain View, CA 94043", "Palo Alto, CA 94301")));
		// Editing the attempt keeps the typed values, so the city is still the typed one.
		form.onClickEditAddressAttempt(null);
		assertEquals("Palo Alto", text(form, R.id.edittext_city));

		saveResidential(form);
		// Editing the suggestion copies its city and ZIP into the form and hides the suggestion
		// item.
		form.onClickEditSuggestion(null);
		assertFalse(form.findViewById(R.id.item_address_validation).isShown());
		assertEquals("Mountain View", text(form, R.id.edittext_city));
		assertEquals("94043", text(form, R.id.edittext_zip_code));

		// The typed ZIP is put back so that the next save gets a suggestion again, which this time
		// is accepted.
		field(form, R.id.edittext_zip_code).setText("94301");
		saveResidential(form);
		form.onClickAcceptSuggestion(null);
		assertTrue(form.isFinishing());
		// Accepting finishes the form and stores the suggested city, not the typed one, as the
		// first saved address.
		assertEquals("Mountain View", Address.loadAddresses(form).get(0).getCity());
	}

	@Test
	public void undeliverableAddressIsRefused() throws Exception {
		ActivityAddAddress form = addForm().get();
		// The three-digit ZIP makes validation fail: the form shows the failure message, stays
		// open and saves nothing.
		fill(form, "Ada", "Lovelace", "1 Main Street", "123", "Springfield", "Illinois", "2175551234", "ada@example.com");
		saveResidential(form);
		assertEquals(form.getString(R.string.address_validation_failed), CartTest.message(form));
		assertFalse(form.isFinishing());
		assertTrue(Address.loadAddresses(form).isEmpty());
	}

	@Test
	public void streetAutocompleteFillsCityStateAndZip() throws Exception {
		// The form's window is given focus before any typing starts.
		ActivityAddAddress form = addForm().windowFocusChanged(true).get();
		// The form puts the focus on its first empty field once the country is known.
		waitFor(() -> text(form, R.id.edittext_country).equals("United States"));
		AutoCompleteTextView street = (AutoCompleteTextView) form.findViewById(R.id.autocompletetextview_street_1);
		street.requestFocus();
		street.setText("233 south wack");
		// The street suggestions arrive asynchronously from the typed text, and exactly one is
		// expected.
		waitFor(() -> street.getAdapter().getCount() == 1);
		// Under Robolectric the form's window reports itself gone, so the field does not open its
		// drop-down by itself once the suggestions arrive.
		street.showDropDown();
		waitFor(() -> street.isPopupShowing());
		street.setListSelection(0);
		// Completion takes the selected suggestion into the street field; city, state and ZIP
		// arrive later, so the test waits on the city before checking the other two.
		street.performCompletion();
		assertEquals("233 South Wacker Drive", text(form, R.id.autocompletetextview_street_1));
		waitFor(() -> text(form, R.id.edittext_city).equals("Chicago"));
		assertEquals("Illinois", text(form, R.id.edittext_state));
		assertEquals("60606", text(form, R.id.edittext_zip_code));
	}

	/** The contacts provider with one contact: two addresses, two phones, one e-mail. */
	public static class Contacts extends ContentProvider {
		private static Cursor rows(String[] columns, Object[]... rows) {
			MatrixCursor cursor = new MatrixCursor(columns);
			for (Object[] row : rows)
				cursor.addRow(row);
			return cursor;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Only the lookup of the contact itself comes without selection arguments; for data
			// rows the arguments are joined with the URI into one string, matched below by mime
			// type or by the phones URI path, and every other query gets the e-mail rows.
			String asked = args == null ? "contact" : String.join(" ", args) + " " + uri;
			if (asked.equals("contact"))
				return rows(new String[] { ContactsContract.Contacts._ID }, new Object[] { 7L });
			if (asked.contains(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE))
				return rows(new String[] { "data2", "data3" }, new Object[] { "Grace", "Hopper" });
			if (asked.contains(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE))
				return rows(new String[] { "data4", "data7", "data8", "data9", "data10", "data2" },
						new Object[] { "1 Infinite Loop", "Cupertino", "California", "95014", "United States", 2 },
						new Object[] { "350 Fifth Avenue\nFloor 86", "New York", "New York", "10118", "United States", 1 });
			if (asked.contains("phones"))
				return rows(new String[] { "data1", "data2" }, new Object[] { "4085550100", 3 }, new Object[] { "2125550199", 2 });
			return rows(new String[] { "data1", "data2" }, new Object[] { "grace@example.com", 1 });
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Picks the row of the choice dialog that shows the text. */
	private static void choose(ActivityAddAddress form, String title, String row) {
		// The choice dialog is found by its class name used as fragment tag; the wait covers it
		// being added after the previous step.
		waitFor(() -> form.getSupportFragmentManager().findFragmentByTag(ChoiceDialogFragment.class.getName()) != null);
		View dialog = form.getSupportFragmentManager().findFragmentByTag(ChoiceDialogFragment.class.getName()).getView();
		assertTrue(texts(dialog).contains(title));
		ListView rows = (ListView) dialog.findViewById(R.id.listview_choices);
		// Clicks each row whose texts contain the wanted text, passing the index as both position
		// and id.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (texts(rows.getChildAt(i)).contains(row))
				rows.performItemClick(rows.getChildAt(i), i, i);
		waitFor(() -> true);
	}

	@Test
	public void contactWithSeveralAddressesAndPhonesAsksWhichOnes() throws Exception {
		// Registers the stub under the contacts authority so the form's queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ActivityController<ActivityAddAddress> controller = addForm();
		ActivityAddAddress form = controller.get();
		form.findViewById(R.id.button_pick_from_contacts).performClick();
		IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The result is delivered between pause and resume, as when coming back from the contact
		// picker.
		controller.pause();
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		controller.resume();
		// The address is chosen first, then the phone; the e-mail fills in with no choice.
		choose(form, form.getString(R.string.select_address), "350 Fifth Avenue, Floor 86, New York, New York, 10118, United States");
		choose(form, form.getString(R.string.select_phone_number), "2125550199");
		assertTrue(texts(form).containsAll(List.of("Grace", "Hopper", "350 Fifth Avenue", "Floor 86", "10118", "2125550199",
				"grace@example.com")));
	}

	@Test
	public void stateSuggestionsFollowTheCountryChosenFromTheForm() throws Exception {
		ActivityController<ActivityAddAddress> controller = addForm();
		ActivityAddAddress form = controller.get();
		AutoCompleteTextView state = (AutoCompleteTextView) form.findViewById(R.id.edittext_state);
		// Before any country change the state field offers 52 entries, starting with the first in
		// alphabetical order.
		assertEquals(52, state.getAdapter().getCount());
		assertEquals("Alabama", state.getAdapter().getItem(0));

		form.findViewById(R.id.edittext_country).performClick();
		// Clicking the country field first asks for confirmation; yes opens the country picker.
		CartTest.answer(form, true);
		ActivityCountry picker = next(form);
		ListView countries = (ListView) picker.findViewById(R.id.listview_choose_country);
		// The picker first asks whether to keep the current country: "Change".
		waitFor(() -> countries.getAdapter() != null && dialogOf(picker) != null);
		dialogOf(picker).getView().findViewById(R.id.button_no).performClick();
		for (int i = 0; i < countries.getAdapter().getCount(); i++)
			if (((Country) countries.getAdapter().getItem(i)).getCode().equals("CA"))
				shadowOf(countries).performItemClick(i);
		// Confirming the new country finishes the picker.
		CartTest.answer(picker, true);
		assertTrue(picker.isFinishing());
		// The form shows the new country once resumed, and its state suggestions shrink to 13
		// entries.
		controller.pause().resume();
		waitFor(() -> text(form, R.id.edittext_country).equals("Canada"));
		assertEquals(13, state.getAdapter().getCount());
		state.requestFocus();
		state.setText("Onta");
		// Suggestions are filtered asynchronously, and only one entry matches "Onta".
		waitFor(() -> state.getAdapter().getCount() == 1);
		assertEquals("Ontario", state.getAdapter().getItem(0));
		// typed in lower case, the name that has the letters in upper case is found too
		state.setText("sco");
		waitFor(() -> "Nova Scotia".equals(state.getAdapter().getItem(0)));
	}

	@Test
	public void validAddressIsSavedListedEditedAndDeleted() throws Exception {
		ActivityAddAddress form = addForm().get();
		fill(form, "Ada", "Lovelace", "350 Fifth Avenue", "10118", "New York", "New York", "2125551234", "ada@example.com");
		saveResidential(form);
		// The form ends with RESULT_OK and saves the state as its two-letter code, though the full
		// name was typed.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("NY", Address.loadAddresses(form).get(0).getState());
		// Resuming the kept list shows the new address as one row with its name, street, city line
		// and country.
		list.pause().resume();
		ActivityChooseShippingAddress addresses = list.get();
		ListView rows = (ListView) addresses.findViewById(R.id.listview_addresses);
		waitFor(() -> rows.getChildCount() == 1);
		assertTrue(texts(rows).containsAll(List.of("Ada Lovelace", "350 Fifth Avenue", "New York, NY 10118", "United States")));

		rows.getChildAt(0).findViewById(R.id.swipe_edit).performClick();
		Intent edit = shadowOf(addresses).getNextStartedActivity();
		// The edit intent names the address by its index in the saved list.
		assertEquals(0, edit.getIntExtra("ADDRESS_TO_EDIT", -1));
		ActivityAddAddress editForm = launch(edit);
		assertEquals("Ada", text(editForm, R.id.edittext_first_name));
		field(editForm, R.id.edittext_first_name).setText("Augusta");
		saveResidential(editForm);
		list.pause().resume();
		waitFor(() -> texts(addresses).contains("Augusta Lovelace"));
		// Saving the edit replaces the address rather than adding one, so exactly one is saved.
		assertEquals(1, Address.loadAddresses(addresses).size());

		((SwipeItemView<?, ?>) rows.getChildAt(0)).openSwipe();
		// The delete button is used only after the row has been swiped open.
		rows.getChildAt(0).findViewById(R.id.swipe_delete).performClick();
		CartTest.answer(addresses, true);
		assertTrue(Address.loadAddresses(addresses).isEmpty());
		// With the last address deleted, the list starts the add form again.
		assertEquals(ActivityAddAddress.class.getName(), shadowOf(addresses).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addressInAnotherCountryAsksToChangeTheCountry() throws Exception {
		// One saved address in Canada while the SDK's shipping country is the United States.
		Address.saveAddresses(RuntimeEnvironment.getApplication(), List.of(new Address("Ada", "Lovelace",
				"301 Front Street West", null, "Toronto", "ON", "CA", "M5V 2T6", false, "4165550100", "ada@example.com")));
		ActivityChooseShippingAddress addresses = checkout();
		ListView rows = (ListView) addresses.findViewById(R.id.listview_addresses);
		waitFor(() -> rows.getChildCount() == 1);
		assertTrue(texts(rows).contains("Canada"));

		// With the country not changeable, tapping the row only shows a message naming the current
		// country.
		config.setChangeableCountry(false);
		CartTest.tap((SwipeItemView<?, ?>) rows.getChildAt(0));
		assertEquals(addresses.getString(R.string.ship_to_different_country_not_changeable, "United States"), CartTest.message(addresses));
		dialogOf(addresses).getView().findViewById(R.id.button_ok).performClick();

		config.setChangeableCountry(true);
		CartTest.tap((SwipeItemView<?, ?>) rows.getChildAt(0));
		// With it changeable, confirming switches the country to CA and starts shipment review for
		// address index 0.
		CartTest.answer(addresses, true);
		assertEquals("CA", addresses.getCountry().getCode());
		Intent review = shadowOf(addresses).getNextStartedActivity();
		assertEquals(ActivityShipmentReview.class.getName(), review.getComponent().getClassName());
		assertEquals(0, review.getIntExtra("CHOSEN_ADDRESS", -1));
	}
}

/*
 * Formats a card number field as the user types, keeping the digits in groups split by spaces at
 * positions set by the card type's length. filter runs on each edit: it rejects input that would
 * make the number longer than that length and adds spaces inside the inserted text.
 * afterTextChanged then reads the digits into cardNumber, performs any delete that filter queued
 * in pendingDeleteIndex, and rebuilds every space. isValid and the getters read the stripped
 * cardNumber.
 */
package unnamed;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import io.card.payment.CardType;

/**
 *         Handles input for the card number input box.
 *         Takes care of handling inputs correctly so that a space is inserted at the correct positions
 */

public final class CardNumberInputHandler implements TextInputHandler {
	
	/**
	 * These are offsets of spaces in the formatted text: 15-digit numbers get spaces at 4 and 11,
	 * others at 4, 9 and 14, as in 4111 1111 1111 1111.
	 */
	private static int[] AMEX_GROUPS = new int[] { 4, 11 };
	private static int[] DEFAULT_GROUPS = new int[] { 4, 9, 14 };
	private String cardNumber;
	/**
	 * filter sets this when an empty replacement starts on a space at a group offset;
	 * afterTextChanged then also deletes the character just before that offset and resets it to 0.
	 */
	private int pendingDeleteIndex = 0;
	
	public CardNumberInputHandler() {
	}
	
	public CardNumberInputHandler(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public final boolean isValid() {
		if (!this.hasCorrectLength()) {
			return false;
		}
		if (!CardNumberUtils.passesLuhnCheck(this.cardNumber)) {
			return false;
		}
		return true;
	}
	
	public final void afterTextChanged(Editable s) {
		this.cardNumber = CardNumberUtils.stripSpaces(s.toString());
		CardType cd = CardType.fromCardNumber(cardNumber);
		int i;
		if (pendingDeleteIndex > 1) {
			int start = pendingDeleteIndex;
			int stop = pendingDeleteIndex - 1;
			pendingDeleteIndex = 0;
			if (start > stop) {
				s.delete(stop, start);
			}
		}
		for (i = 0; i < s.length(); i++) {
			char chr = s.charAt(i);
			// Lengths 15, 14 and 16 get spaces at their group offsets, and any other length loses
			// every space. After an insert the loop moves on to the character that was shifted
			// right.
			if ((cd.numberLength() == 15 && (i == 4 || i == 11)) || ((cd.numberLength() == 16 || cd.numberLength() == 14) && (i == 4 || i == 9 || i == 14))) {
				if (chr != ' ') {
					s.insert(i, " ");
				}
			} else {
				if (chr == ' ') {
					s.delete(i, i + 1);
					i--;
				}
			}
		}
	}
	
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public final String getCardNumber() {
		return this.cardNumber;
	}
	
	@Override
	public final boolean hasCorrectLength() {
		if (!TextUtils.isEmpty(this.cardNumber)) {
			CardType cd = CardType.fromCardNumber(this.cardNumber);
			if (cardNumber.length() == cd.numberLength()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Rejects input that would make the number longer than its card type allows
	 * and inserts spaces at the group positions.
	 */
	public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String src = CardNumberUtils.stripSpaces(new SpannableStringBuilder(dest).replace(dstart, dend, source, start, end).toString());
		CardType ct = CardType.fromCardNumber(src);
		if (src.length() > ct.numberLength()) {
			return "";
		}
		SpannableStringBuilder sb = new SpannableStringBuilder(source);
		int[] grps = ct.numberLength() == 15 ? AMEX_GROUPS : DEFAULT_GROUPS;
		int replL = dend - dstart;
		for (int i = 0; i < grps.length; i++) {
			// An empty source with a range is a deletion, so this records a space being removed at
			// a group offset.
			if (source.length() == 0 && dstart == grps[i] && dest.charAt(dstart) == ' ') {
				pendingDeleteIndex = grps[i];
			}
			if (dstart - replL <= grps[i] && dstart + end - replL >= grps[i]) {
				int index = grps[i] - dstart;
				if (index == end || (index >= 0 && index < end && sb.charAt(index) != ' ')) {
					sb.insert(index, " ");
					end++;
				}
			}
		}
		return sb;
	}
}

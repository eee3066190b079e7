/*
 * An auto-complete text field that applies the configured light font when built and takes its
 * suggestions through one of two adapters. setAutoCompleteItems installs an adapter whose filter
 * keeps each item from a fixed copy of the list that contains the typed text, ignoring case, found
 * with a bad-character shift search. setDropDownItems installs an adapter that always lists every
 * item, and it runs a filtering pass with empty text at once. The adapter set by these calls
 * decides replaceText, and both adapters render rows through ViewHolder.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import print.io.PIO;
import print.io.R;

import unnamed.AppUtils;

public class AutoCompleteTextViewFont extends AutoCompleteTextView {

    /**
     * The adapter from the last setter call given a non-null list. It stays null until then, which
     * also makes replaceText ignore picks.
     */
    private ArrayAdapter<String> adapter;

    public AutoCompleteTextViewFont(final Context context) {
        this(context, null);
    }

    public AutoCompleteTextViewFont(final Context context, final AttributeSet attrs) {
        // Falls back to the platform auto-complete style, so a view built from XML without its own
        // style looks like a plain one.
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public AutoCompleteTextViewFont(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Runs after super, so every construction path gets the light font from the config.
        AppUtils.setTextViewFont(this, PIO.getConfig().getFontPathInAssetsLight());

    }

    private int dpToPx(final int dp) {
        // Truncates toward zero: at density 1.5, 5 dp is 7.5 and this returns 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void replaceText(CharSequence text) {
        // With the drop-down adapter or no adapter, picking a row leaves the typed text as it is.
        if (adapter instanceof FilterableArrayAdapter) {
            super.replaceText(text);
        }
    }

    public void setAutoCompleteItems(final List<String> items){
        if(items != null) {
            // A null list keeps the previous adapter; otherwise each call builds a new one over
            // the given list.
            adapter = new FilterableArrayAdapter(getContext(), R.layout.autocomplete_textview, items);
            setAdapter(adapter);
        }
    }

    public void setDropDownItems(final List<String> items){
        if(items != null) {
            adapter = new DropDownAdapter(getContext(), R.layout.autocomplete_textview, items);
            setAdapter(adapter);
            // Starts a filtering pass with empty text straight after the adapter is set, without
            // waiting for input.
            performFiltering("", 0);
        }
    }

    class FilterableArrayAdapter extends ArrayAdapter<String> {

        private int layoutResId;
        private LayoutInflater inflater;
        private List<String> items;
        private List<String> originalItems;
        private List<String> filteredItems;
        private Filter filter;

        public FilterableArrayAdapter(final Context context, final int resource, final List<String> items) {
            // ArrayAdapter keeps this same list, so clear and add in publishResults change the
            // list that items and the caller hold.
            super(context, resource, items);
            this.items = items;
            // A separate copy, so each search runs over the full set even after the shown list was
            // narrowed.
            this.originalItems = new ArrayList<>(items);
            // One buffer reused by every pass; FilterResults.values points to it.
            this.filteredItems = new ArrayList<>();
            this.layoutResId = resource;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new Filter() {

                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        FilterResults filterResults = new FilterResults();
                        if (constraint != null) {
                            // A null constraint skips this and returns an empty result with count
                            // 0.
                            filteredItems.clear();
                            PatternMatcher matcher = new PatternMatcher(constraint.toString());

                            for (String item : originalItems) {
                                if (matcher.matches(item)) {
                                    filteredItems.add(item);
                                }
                            }
                            filterResults.values = filteredItems;
                            filterResults.count = filteredItems.size();
                        }
                        return filterResults;
                    }

                    @Override
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        // A pass with no matches leaves the rows from the previous pass showing.
                        if (results != null && results.count > 0) {
                            // clear and add act on the list shared with items, which getView
                            // reads.
                            clear();
                            List<String> filteredList = (List<String>) results.values;
                            for (int index = 0; index < filteredList.size(); index++) {
                                add(filteredList.get(index));
                            }
                            notifyDataSetChanged();
                        }
                    }
                };
            }
            return filter;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(layoutResId, parent, false);
                // Side padding is 5 raw pixels, while top and bottom are 5 dp.
                convertView.setPadding(5, dpToPx(5), 5, dpToPx(5));
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(items.get(position));
            return convertView;
        }


        /**
         * Encapsulate simple Bad Character Heuristic string matching.
         */
        class PatternMatcher {

            private int[] badCharShift;
            private String pattern;
            private final int alphabetSize = 512;

            /**
             * Builds a table from each lower-case character to its last index in the pattern,
             * because later positions overwrite earlier ones; for "abca", 'a' maps to 3.
             */
            public PatternMatcher(String _pattern) {
                pattern = _pattern;
                badCharShift = new int[alphabetSize];
                // -1 marks a character absent from the pattern, so a mismatch on it moves the
                // pattern's start past that text position.
                Arrays.fill(badCharShift, -1);

                int length = pattern.length();
                for (int i = 0; i < length; i++) {
                    // Keyed in lower case, as matches compares. Characters beyond the table size
                    // are left out of the table.
                    char c = Character.toLowerCase(pattern.charAt(i));
                    if (c < alphabetSize) {
                        badCharShift[c] = i;
                    }
                }
            }

            /**
             * Pattern match based on a simple Bad Character Heuristic.
             *
             * @param text The text to be matched with a pattern
             * @return True, if a match is found. Otherwise false is returned.
             */
            public boolean matches(String text) {
                int textLength = text.length();
                int patternLength = pattern.length();

                int shift = 0;
                // Tries alignments while the pattern still fits; a pattern longer than the text
                // never enters the loop and gives false.
                for (int relativeTailIndex = patternLength - 1; shift <= textLength - patternLength;) {
                    int tailIndex = relativeTailIndex + shift;
                    try {
                        // Compares case-insensitively, and badCharShift is keyed in lower case
                        // too.
                        if (Character.toLowerCase(pattern.charAt(relativeTailIndex))
                                != Character.toLowerCase(text.charAt(tailIndex))) {
                            // E.g. pattern "ab" in "xab": 'b' fails on 'a', whose table entry is
                            // 0, so shift becomes 1; then 'b' and 'a' both match and true is
                            // returned.
                            int badCharIndex = Character.toLowerCase(text.charAt(tailIndex));
                            // Always moves ahead by at least 1; e.g. a mismatch at pattern index 3
                            // on a character last found at index 1 shifts by 2. A character beyond
                            // the table may still occur in the pattern, so it moves by 1.
                            shift += Math.max(1, relativeTailIndex - (badCharIndex < alphabetSize ? badCharShift[badCharIndex] : relativeTailIndex));
                            // After any shift, comparison restarts from the pattern's last
                            // character.
                            relativeTailIndex = patternLength - 1;
                        } else {
                            relativeTailIndex--;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        relativeTailIndex--;
                        // Only an empty pattern gets here (charAt(-1)), and it then matches at
                        // once.
                    }
                    if (relativeTailIndex < 0) {
                        // Pattern found completely and no more shifts are
                        // going to follow.
                        return true;
                    }
                }
                return false;
            }
        }
    }

    class DropDownAdapter extends ArrayAdapter<String> {

        private int layoutResId;
        private LayoutInflater inflater;
        private List<String> items;

        public DropDownAdapter(final Context context, final int resource, final List<String> items) {
            super(context, resource, items);
            this.items = items;
            this.layoutResId = resource;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Counts the list given at construction, which the inherited filter does not replace,
            // so every item stays listed.
            return this.items.size();
        }

        @Override
        public String getItem(final int position) {
            // The same full list as the rows, not the list the inherited filter narrowed.
            return this.items.get(position);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated with no parent, unlike the other adapter, so layout parameters on the
                // row's root are not applied.
                convertView = inflater.inflate(layoutResId, null);
                convertView.setPadding(5, dpToPx(5), 5, dpToPx(5));
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(items.get(position));
            return convertView;
        }
    }

    static class ViewHolder {

        TextView textView;

        public ViewHolder(final View view) {
            // The row layout's root must itself be a TextView, or this cast fails.
            this.textView = (TextView) view;
        }

    }
}

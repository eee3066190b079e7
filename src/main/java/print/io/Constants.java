package print.io;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Catalogue product ids shared by the SDK screens and the backend catalogue.
 */
public final class Constants {

	/**
	 * Product ids. The one-letter names are the table that AppUtils' product groups and the photo
	 * selection screen test against (which product is customized on one canvas, which per photo,
	 * and so on). The readable names are the same ids as other screens call them: one product can
	 * have several names, and then they share the value. Every comparison is an int ==.
	 */
	public static final class ProductIds {

		// Phone and tablet cases, blankets and other sized products (case grid, then customize)
		public static final int a = 1;
		/**
		 * Each group takes a block of ten: 1-7, 10-15, 20-26, 30-32 and 40-47. Values must stay
		 * distinct across letters, because every check is an int ==. A reused value would make two
		 * products indistinguishable.
		 */
		public static final int k = 2;
		public static final int v = 3;
		public static final int m = 4;
		public static final int M = 5;
		public static final int i = 6;
		public static final int D = 7;

		// Canvas wraps and wall prints (shape and size grid, then customize)
		public static final int e = 10;
		public static final int x = 11;
		public static final int G = 12;
		public static final int O = 13;
		public static final int n = 14;
		public static final int E = 15;

		// Products chosen by a grid layout (layout grid, then customize)
		public static final int s = 20;
		public static final int b = 21;
		public static final int l = 22;
		public static final int c = 23;
		public static final int d = 24;
		public static final int P = 25;
		public static final int I = 26;

		// Products with a steps list of options
		public static final int K = 30;
		public static final int r = 31;
		public static final int B = 32;

		// Multi-photo products (photo quantities, sticker book screen)
		public static final int F = 40;
		public static final int J = 41;
		public static final int q = 42;
		public static final int C = 43;
		public static final int u = 44;
		public static final int H = 45;
		public static final int g = 46;
		public static final int L = 47;

		/**
		 * The aliases below add no new ids; every name set to a letter compares equal to that
		 * letter and to its other aliases.
		 */
		public static final int PHONE_CASE = a;
		/**
		 * PHONE_CASE and PHONE_CASES are one id, so code cannot tell them apart.
		 */
		public static final int PHONE_CASES = a;
		public static final int TABLET_CASE = k;
		public static final int FLEECE_BLANKET = v;
		public static final int WOVEN_BLANKET = m;
		public static final int SIZED_PRODUCT_1 = M;
		public static final int SIZED_PRODUCT_2 = i;
		public static final int SIZED_PRODUCT_3 = D;
		public static final int PHONE_CASE_1 = a;
		public static final int PHONE_CASE_2 = k;
		public static final int PHONE_CASE_3 = v;
		public static final int PHONE_CASE_4 = m;
		public static final int PHONE_CASE_5 = M;
		public static final int PHONE_CASE_6 = i;
		public static final int PHONE_CASE_7 = D;

		// e is the product whose default colour follows its "Wrap Type" option.
		public static final int CANVAS_WRAPS = e;
		public static final int FRAMED_PRINTS = x;
		public static final int ACRYLIC_PRINTS = G;
		public static final int METAL_PRINTS = O;
		public static final int WOOD_PRINTS = n;
		public static final int FLAT_CARDS = E;
		public static final int CANVAS_WRAP_1 = e;
		public static final int CANVAS_WRAP_2 = x;
		public static final int CANVAS_WRAP_3 = G;
		public static final int CANVAS_WRAP_4 = O;
		public static final int CANVAS_WRAP_5 = n;
		public static final int CANVAS_WRAP_6 = E;

		public static final int SHOWER_CURTAINS = s;
		public static final int BEACH_BAGS = b;
		public static final int BEACH_BAG = b;
		public static final int MOUSEPADS = l;
		// The calendar is the product with a page per month.
		public static final int WALL_CALENDARS = c;
		/**
		 * The same id as WALL_CALENDARS and GRID_LAYOUT_4; in SUPPORTED_PRODUCTS the three count
		 * once.
		 */
		public static final int MULTI_PAGE_PRODUCT = c;
		public static final int GRID_LAYOUT_1 = s;
		public static final int GRID_LAYOUT_2 = b;
		public static final int GRID_LAYOUT_3 = l;
		public static final int GRID_LAYOUT_4 = c;
		public static final int THROW_PILLOWS = d;
		public static final int PILLOW = d;
		public static final int THROW_PILLOW_1 = d;
		/**
		 * The only readable id given as a literal rather than a letter. It lies outside the
		 * lettered blocks and is in SUPPORTED_PRODUCTS.
		 */
		public static final int THROW_PILLOW_2 = 50;
		public static final int ACRYLIC_BLOCKS = P;
		public static final int ACRYLIC_BLOCK = P;

		public static final int CANVAS = K;
		// r, B and C are the per-photo products without an upper quantity.
		public static final int PRINTS = r;
		public static final int PRINT_TYPE_PRODUCT = r;
		public static final int PRINTS_SECONDARY = B;
		public static final int PRINT_MATERIAL_PRODUCT = B;
		public static final int STEPS_1 = K;
		public static final int STEPS_2 = r;
		public static final int STEPS_3 = B;
		// Their cart quantity is the number of prints, so the cart does not edit it.
		public static final int FIRST_LOCKED_PRODUCT_ID = r;
		public static final int SECOND_LOCKED_PRODUCT_ID = B;

		public static final int STICKERBOOKS = F;
		public static final int STICKERS = F;
		public static final int MINIBOOKS = J;
		public static final int MINI_BOOK = J;
		public static final int TINYBOOKS = q;
		public static final int METAL_MAGNETS = C;
		public static final int MAGNETS = C;
		/**
		 * Three names share one id, so a check for any of them matches all three.
		 */
		public static final int METAL_POSTCARDS = C;
		public static final int MAGNETGRAM = u;
		public static final int THICK_PRINTS = H;
		public static final int THICK_PRINT_1 = H;
		public static final int THICK_PRINT_2 = u;
		// Coasters are customized on one canvas (type 1) or per photo (type 4).
		public static final int COASTERS = g;
		public static final int DUAL_TYPE_PRODUCT = g;

		/**
		 * These ids lie outside the lettered blocks and are not in SUPPORTED_PRODUCTS.
		 */
		public static final int SINGLE_SELECTION = 51;
		public static final int LUGGAGE_TAGS = 52;
		public static final int PRESS_PRINT_POSTCARDS = 53;

		private ProductIds() {
		}
	}

	/**
	 * The products the details screen can take to a next screen; the catalogue hides the others
	 * unless they are coming soon.
	 */
	public static final Set<Integer> SUPPORTED_PRODUCTS = Collections.unmodifiableSet(new HashSet<Integer>(Arrays.asList(
			ProductIds.PHONE_CASE_1, ProductIds.PHONE_CASE_2, ProductIds.PHONE_CASE_3, ProductIds.PHONE_CASE_4,
			ProductIds.PHONE_CASE_5, ProductIds.PHONE_CASE_6, ProductIds.PHONE_CASE_7,
			ProductIds.CANVAS_WRAP_1, ProductIds.CANVAS_WRAP_2, ProductIds.CANVAS_WRAP_3, ProductIds.CANVAS_WRAP_4,
			ProductIds.CANVAS_WRAP_5, ProductIds.CANVAS_WRAP_6,
			ProductIds.GRID_LAYOUT_1, ProductIds.GRID_LAYOUT_2, ProductIds.GRID_LAYOUT_3, ProductIds.GRID_LAYOUT_4,
			ProductIds.THROW_PILLOW_1, ProductIds.THROW_PILLOW_2, ProductIds.ACRYLIC_BLOCK,
			ProductIds.STEPS_1, ProductIds.STEPS_2, ProductIds.STEPS_3,
			ProductIds.THICK_PRINT_1, ProductIds.THICK_PRINT_2,
			ProductIds.STICKERBOOKS, ProductIds.MINIBOOKS, ProductIds.TINYBOOKS, ProductIds.MAGNETS,
			ProductIds.COASTERS)));

	private Constants() {
	}
}

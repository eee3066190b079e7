/*
 * Builds one shared list when the class first initializes, holding one instance of each of 27
 * message classes in the order they are added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * List of all localized message modules.
 */
public final class LocaleMessageRegistry {

	/**
	 * Raw List, so elements come back as Object and callers must cast them to their module type.
	 */
	public static final List modules = new ArrayList();
	
	static {
		// Insertion order fixes each module's index in the list, so reordering or inserting a line
		// shifts every later index.
		modules.add(new FirstLocaleMessages());
		modules.add(new SecondLocaleMessages());
		modules.add(new ThirdLocaleMessages());
		modules.add(new FourthLocaleMessages());
		modules.add(new FifthLocaleMessages());
		modules.add(new SixthLocaleMessages());
		modules.add(new SeventhLocaleMessages());
		modules.add(new EighthLocaleMessages());
		modules.add(new NinthLocaleMessages());
		modules.add(new TenthLocaleMessages());
		modules.add(new EleventhLocaleMessages());
		modules.add(new TwelfthLocaleMessages());
		modules.add(new ThirteenthLocaleMessages());
		modules.add(new FourteenthLocaleMessages());
		modules.add(new FifteenthLocaleMessages());
		modules.add(new SixteenthLocaleMessages());
		modules.add(new SeventeenthLocaleMessages());
		modules.add(new EighteenthLocaleMessages());
		modules.add(new NineteenthLocaleMessages());
		modules.add(new TwentiethLocaleMessages());
		modules.add(new TwentyFirstLocaleMessages());
		modules.add(new TwentySecondLocaleMessages());
		modules.add(new ThaiMessages());
		modules.add(new TwentyFourthLocaleMessages());
		modules.add(new TwentyFifthLocaleMessages());
		modules.add(new TwentySixthLocaleMessages());
		modules.add(new TwentySeventhLocaleMessages());
	}

}

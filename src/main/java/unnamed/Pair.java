/*
 * Abstract holder of two strings exposed through getters. Subclasses pick a constructor, and the
 * name and extra arguments are accepted but never stored.
 */
package unnamed;

public abstract class Pair
{
	private String first;
	private String second;

	private Pair(String name) {	}
	protected Pair(String name, String first) {
		this(name);
		this.first = first;
		this.second = null;
	}
	protected Pair(String name, String first, String second, String extra)	{
		this(name);
		this.first = first;
		this.second = second;
	}
	public final String getSecond() {
		return second;
	}
	public final String getFirst() {
		return first;
	}
}

/*
 * Contract for a named context that describes Params and handles Task objects.
 */
package unnamed;

public interface RequestContext {
	public String describe(Params params);
	public void handle(Task task);
	public String getName();
}

package unnamed;

/**
 * Holder for a value that an anonymous class has to set or change, since captured locals are final.
 */
public class MutableRef<T> {

	/**
	 * Public and unsynchronized. Set and read it on one thread, or guard it when threads share it.
	 */
	public T value;

	public MutableRef() {
	}

	public MutableRef(T value) {
		this.value = value;
	}
}

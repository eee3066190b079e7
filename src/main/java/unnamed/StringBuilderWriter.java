/*
 * Writer that collects everything written in an in-memory StringBuilder, read back through
 * toString. close and flush do nothing, so writing after close still works.
 */
package unnamed;

import java.io.Serializable;
import java.io.Writer;

public class StringBuilderWriter extends Writer implements Serializable {

	private static final long serialVersionUID = -6545114733741736020L;

	private final StringBuilder builder;
	
	public StringBuilderWriter() {
		this.builder = new StringBuilder();
	}
	
	@Override
	public Writer append (char value) {
		builder.append(value);
		return this;
	}
	
	@Override
	public Writer append (CharSequence value) {
		builder.append(value);
		return this;
	}
	
	@Override
	public Writer append (CharSequence value, int start, int end) {
		builder.append(value, start, end);
		return this;
	}

	@Override
	public void write (char[] value, int offset, int length) {
		// Null arrays and strings are skipped here, while the append methods pass null to
		// StringBuilder, which adds the text null.
		if (value != null) {
			builder.append(value, offset, length);
		}
	}

	@Override
	public void write (String value) {
		if (value != null) {
			builder.append(value);
		}
	}

	@Override
	public void close() {
	}

	@Override
	public void flush() {
	}

	public String toString() {
		return builder.toString();
	}
}

package print.io.beans;

/**
 * Material (finish) of a product, carried between screens and in the cart by its name.
 */
public enum CaseStyle {
	/**
	 * GLOSSY and GLOSS are separate: fromName("gloss") gives GLOSS, never GLOSSY.
	 */
	MATTE("Matte"), LUSTRE("Lustre"), GLOSSY("Glossy"), GLOSS("Gloss"), METALLIC("Metallic");

	private final String name;

	CaseStyle(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Case-insensitive; null, empty or unknown names give null.
	 */
	public static CaseStyle fromName(String name) {
		for (CaseStyle style : values()) {
			if (style.name.equalsIgnoreCase(name)) {
				return style;
			}
		}
		return null;
	}
}

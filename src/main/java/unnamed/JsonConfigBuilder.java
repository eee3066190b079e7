/*
 * Collects JSON settings and type adapters, and create turns them into a JsonClient.
 * registerTypeAdapter files each adapter into a per-type handler map, a factory list or both, by
 * the interfaces it implements. create copies the factory list in reverse, appends the hierarchy
 * factories and then any date adapters, and passes every setting on. The constructor sets the
 * default field and type policies, identity naming, null-safe output, and date and time styles of
 * 2.
 */
package unnamed;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builder for a configured JsonClient instance. Call create() to obtain the instance.
 */
public final class JsonConfigBuilder {
    private FieldPolicy fieldNamingPolicy;
    private TypeKind excluder;
    private FieldNameResolver fieldNamingStrategy;
    private final Map<Type, TypeHandler<?>> typeAdapters;
    private final List<TypeAdapterFactoryEntry> factories;
    private final List<TypeAdapterFactoryEntry> hierarchyFactories;
    private boolean prettyPrinting;
    private boolean complexMapKeys;
    private boolean serializeNulls;
    private String datePattern;
    private int dateStyle;
    private int timeStyle;
    private boolean escapeHtml;
    private boolean nullSafe;
    private boolean lenient;

    public JsonConfigBuilder() {
        this.fieldNamingPolicy = FieldPolicy.DEFAULT;
        this.excluder = TypeKind.DEFAULT;
        this.fieldNamingStrategy = FieldNamingPolicy.IDENTITY;
        this.typeAdapters = new HashMap();
        this.factories = new ArrayList();
        this.hierarchyFactories = new ArrayList();
        this.dateStyle = 2;
        this.timeStyle = 2;
        this.nullSafe = true;
    }

    private void addDateAdapters(String datePattern, int dateStyle, int timeStyle, List<TypeAdapterFactoryEntry> factories) {
        DatePattern dateTypeAdapter;
        // A null or blank pattern falls back to the two styles, and an adapter is made only when
        // both differ from 2: styles 1 and 3 add one, while 2 and 3 add none. A non-blank pattern
        // wins over the styles.
        if (datePattern == null || "".equals(datePattern.trim())) {
            if (dateStyle != 2 && timeStyle != 2) {
                dateTypeAdapter = new DatePattern(dateStyle, timeStyle);
            } else {
                return;
            }
        } else {
            dateTypeAdapter = new DatePattern(datePattern);
        }
        // One adapter instance serves java.util.Date and both java.sql subclasses.
        factories.add(TreeTypeAdapter.newFactory(TypeToken.ofClass(Date.class), dateTypeAdapter));
        factories.add(TreeTypeAdapter.newFactory(TypeToken.ofClass(Timestamp.class), dateTypeAdapter));
        factories.add(TreeTypeAdapter.newFactory(TypeToken.ofClass(java.sql.Date.class), dateTypeAdapter));
    }

    public JsonConfigBuilder registerTypeAdapter(Type type, Object typeAdapter) {
		boolean [] typesSet = new boolean[] {
				(typeAdapter instanceof JsonSerializer),
				(typeAdapter instanceof JsonDeserializer),
				(typeAdapter instanceof TypeHandler),
				(typeAdapter instanceof TypeAdapter)
			};
		boolean areTypesIncluded = typesSet[0] | typesSet[1] | typesSet[2] | typesSet[3];
		// checkArgument receives false when the adapter is none of the four kinds.
		Preconditions.checkArgument(areTypesIncluded);
		// A later TypeHandler for the same type replaces the earlier map entry. An object that
		// implements several of the four interfaces is added once for each matching branch.
		if (typeAdapter instanceof TypeHandler) {
			this.typeAdapters.put(type, (TypeHandler) typeAdapter);
		}
		if (typesSet[0] | typesSet[1]) {
            this.factories.add(TreeTypeAdapter.newExactTypeFactory(TypeToken.ofType(type), typeAdapter));
        }
		if (typesSet[3]) {
            // Matches the registered type only; subclasses keep their own adapters.
            this.factories.add(TypeAdapters.newFactory(TypeToken.ofType(type), (TypeAdapter) typeAdapter));
        }
        return this;
    }

    public JsonClient create() {
        List<TypeAdapterFactoryEntry> factories = new ArrayList<TypeAdapterFactoryEntry>();
        factories.addAll(this.factories);
        // Reversing puts the last registered adapter first in the list JsonClient receives.
        // Working on a copy leaves the builder's own list in order, so create can be called again.
        Collections.reverse(factories);
        factories.addAll(this.hierarchyFactories);
        addDateAdapters(this.datePattern, this.dateStyle, this.timeStyle, factories);
        return new JsonClient(this.fieldNamingPolicy, this.fieldNamingStrategy, this.typeAdapters, this.prettyPrinting, this.complexMapKeys, this.serializeNulls, this.nullSafe, this.lenient, this.escapeHtml, this.excluder, factories);
    }
}

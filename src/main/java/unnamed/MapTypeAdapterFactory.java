/*
 * Converts Map values to and from JSON for the adapter registry. create accepts only types whose
 * raw class is a Map. It resolves the key and value types, then builds a MapAdapter from a key
 * adapter, a value adapter and a constructor for the concrete map. When complexMapKeys is false,
 * write emits a JSON object, turning each key into a member name with String.valueOf. When it is
 * true, keys are first serialized to JSON trees, and the map becomes an array of [key, value]
 * pairs if any key is an array or object. read accepts either shape whatever the flag.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public final class MapTypeAdapterFactory implements TypeAdapterFactory {
    private final ConstructorConstructor constructorConstructor;
    /**
     * Switches write between plain String.valueOf names and keys serialized through the key
     * adapter.
     */
    private final boolean complexMapKeys;

    public MapTypeAdapterFactory(ConstructorConstructor constructorConstructor, boolean complexMapKeys) {
        this.constructorConstructor = constructorConstructor;
        this.complexMapKeys = complexMapKeys;
    }

    @Override
    public <T> TypeAdapter<T> create(AdapterRegistry gson, TypeToken<T> type) {
        Type t = type.getType();
        // Returning null tells the registry this factory does not handle the type, so another
        // factory can be tried.
        if (!Map.class.isAssignableFrom(type.getRawType())) {
            return null;
        }

        // types[0] is the key type and types[1] the value type, both resolved against the declared
        // map type.
        Type[] types = Types.getMapKeyAndValueTypes(t, Types.getRawType(t));
        // Keys go through getValueAdapter, so Boolean keys use a string-form adapter; this lets
        // them be read back from object member names.
        TypeAdapter keyAdapter = this.getValueAdapter(gson, types[0]);
        TypeAdapter valueAdapter = gson.getAdapter(TypeToken.get(types[1]));
        // Supplies the empty map instance that read fills.
        ObjectConstructor constructor = this.constructorConstructor.get(type);
        TypeAdapter adapter = new MapAdapter(gson, types[0], keyAdapter, types[1], valueAdapter, constructor);
        return adapter;
    }

    private TypeAdapter<?> getValueAdapter(AdapterRegistry context, Type type) {
        // Primitive boolean and Boolean both get BOOLEAN_AS_STRING; every other type is looked up
        // in the registry.
        return type != Boolean.TYPE && type != Boolean.class ? context.getAdapter(TypeToken.get(type)) : TypeAdapters.BOOLEAN_AS_STRING;
    }

    final class MapAdapter<K, V> extends TypeAdapter<Map<K, V>> {
        private final TypeAdapter<K> keyAdapter;
        private final TypeAdapter<V> valueAdapter;
        private final ObjectConstructor<? extends Map<K, V>> mapConstructor;

        public MapAdapter(AdapterRegistry context, Type keyType, TypeAdapter<K> keyAdapter, Type valueType, TypeAdapter<V> valueAdapter, ObjectConstructor<? extends Map<K, V>> mapConstructor) {
            // Both adapters are wrapped with their declared type so that an adapter can be picked
            // for the runtime class of each key and value.
            this.keyAdapter = new TypeAdapterRuntimeTypeWrapper(context, keyAdapter, keyType);
            this.valueAdapter = new TypeAdapterRuntimeTypeWrapper(context, valueAdapter, valueType);
            this.mapConstructor = mapConstructor;
        }

        /**
         * Only reached for primitive or null trees, because write calls it after checking that no
         * key is an array or object; the AssertionErrors cover the cases that caller excludes. A
         * number key 1.5 becomes "1.5", true becomes "true", and a JSON null key becomes "null".
         */
        private String keyToString(JsonElement keyElement) {
            if (keyElement.isJsonPrimitive()) {
                JsonPrimitive primitive = keyElement.getAsJsonPrimitive();
                if (primitive.isNumber()) {
                    return String.valueOf(primitive.getAsNumber());
                } else if (primitive.isBoolean()) {
                    return Boolean.toString(primitive.getAsBoolean());
                } else if (primitive.isString()) {
                    return primitive.getAsString();
                } else {
                    throw new AssertionError();
                }
            } else if (keyElement.isJsonNull()) {
                return "null";
            } else {
                throw new AssertionError();
            }
        }

        @Override
        public void write(JsonWriter out, Map<K, V> map) throws IOException {
            if (map == null) {
                out.nullValue();
            } else if (!MapTypeAdapterFactory.this.complexMapKeys) {
                out.beginObject();

                for(Map.Entry<K, V> entry : map.entrySet()) {
                    out.name(String.valueOf(entry.getKey()));
                    this.valueAdapter.write(out, entry.getValue());
                }

                out.endObject();
            } else {
                // Keys and values are collected in parallel lists, in the map's iteration order,
                // because the output shape is only known after every key has been converted.
                ArrayList keys = new ArrayList(map.size());
                ArrayList<V> values = new ArrayList<V>(map.size());
                boolean hasComplexKeys = false;

                for(Map.Entry<K, V> entry : map.entrySet()) {
                    JsonElement keyElement = this.keyAdapter.toJsonTree(entry.getKey());
                    keys.add(keyElement);
                    values.add(entry.getValue());
                    // A single array or object key is enough to switch the whole map to the array
                    // form.
                    hasComplexKeys |= keyElement.isJsonArray() || keyElement.isJsonObject();
                }

                if (hasComplexKeys) {
                    // In array form, a map from the key object {"x":1} to "a" is written as
                    // [[{"x":1},"a"]].
                    out.beginArray();

                    for(int i = 0; i < keys.size(); ++i) {
                        out.beginArray();
                        Streams.write((JsonElement)keys.get(i), out);
                        this.valueAdapter.write(out, values.get(i));
                        out.endArray();
                    }

                    out.endArray();
                } else {
                    out.beginObject();

                    for(int i = 0; i < keys.size(); ++i) {
                        out.name(this.keyToString((JsonElement)keys.get(i)));
                        this.valueAdapter.write(out, values.get(i));
                    }

                    out.endObject();
                }
            }

        }

        @Override
        public Map<K, V> read(JsonReader in) throws IOException {
            // Peeking first decides between null, the array-of-pairs form and the object form
            // without consuming input.
            JsonToken peek = in.peek();
            if (peek == JsonToken.NULL) {
                in.nextNull();
                return null;
            } else {
                // The map is created only for non-null input.
                Map<K, V> map = (Map)this.mapConstructor.construct();
                if (peek == JsonToken.BEGIN_ARRAY) {
                    in.beginArray();

                    while(in.hasNext()) {
                        // Each pair must be its own array holding the key, then the value.
                        in.beginArray();
                        K key = this.keyAdapter.read(in);
                        V replaced = this.valueAdapter.read(in);
                        V replaced1 = map.put(key, replaced);
                        // A non-null previous value means the key appeared twice, and the input is
                        // rejected.
                        if (replaced1 != null) {
                            throw new JsonSyntaxException("duplicate key: " + key);
                        }

                        in.endArray();
                    }

                    in.endArray();
                } else {
                    in.beginObject();

                    while(in.hasNext()) {
                        // Makes the next member name readable as a value so keyAdapter can parse
                        // it; for example, the name "7" becomes an Integer key.
                        JsonReaderInternalAccess.INSTANCE.promoteNameToValue(in);
                        K key = this.keyAdapter.read(in);
                        V replaced = this.valueAdapter.read(in);
                        V replaced1 = map.put(key, replaced);
                        if (replaced1 != null) {
                            throw new JsonSyntaxException("duplicate key: " + key);
                        }
                    }

                    in.endObject();
                }

                return map;
            }
        }
    }
}

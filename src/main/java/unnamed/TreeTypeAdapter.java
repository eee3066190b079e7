/*
 * Turns an object implementing JsonSerializer, JsonDeserializer or both into a TypeAdapter.
 * SingleTypeFactory checks whether a requested TypeToken matches and, if so, builds a
 * TreeTypeAdapter holding whichever of the two roles the object has. Writing and reading go
 * through a JsonElement tree via Streams. A missing role falls back to a delegate adapter that
 * JsonClient looks up with this factory passed in, and that adapter is kept in cachedDelegate.
 * JSON nulls are handled here, so the serializer and deserializer are never called with null.
 */
package unnamed;

import java.io.IOException;

final class TreeTypeAdapter<T> extends TypeAdapter<T>
{

    private final JsonDeserializer<T> deserializer;
    private final JsonClient gson;
    private final TypeAdapterFactoryEntry factory;
    private final JsonSerializer<T> serializer;
    /**
     * Null until delegate() is first called; it is filled lazily because only a missing role needs
     * it.
     */
    private TypeAdapter<T> cachedDelegate;
    private final TypeToken<T> typeToken;

    private TreeTypeAdapter(JsonSerializer<T> jsonserializer, JsonDeserializer<T> jsondeserializer, JsonClient gson1, TypeToken<T> typetoken, TypeAdapterFactoryEntry typeadapterfactoryentry)
    {
        serializer = jsonserializer;
        deserializer = jsondeserializer;
        gson = gson1;
        typeToken = typetoken;
        factory = typeadapterfactoryentry;
    }

    // Looks up the adapter that would be used without this factory, once, and keeps it
    private TypeAdapter<T> delegate()
    {
        TypeAdapter<T> typeadapter = cachedDelegate;
        if(typeadapter != null)
        {
            return typeadapter;
        } else
        {
            TypeAdapter<T> typeadapter1 = gson.getDelegateAdapter(factory, typeToken);
            cachedDelegate = typeadapter1;
            return typeadapter1;
        }
    }

    /**
     * Gives exactType false, so only a token equal to the given one matches.
     */
    public static TypeAdapterFactoryEntry newFactory(TypeToken<?> typetoken, Object obj)
    {
        return new SingleTypeFactory(obj, typetoken, false, null);
    }

    // When the token is a raw class, the factory also matches parameterized types of that class
    public static TypeAdapterFactoryEntry newExactTypeFactory(TypeToken<?> typetoken, Object obj)
    {
        boolean flag;
        // For a raw class such as List, getType() equals getRawType(), so the flag is true and
        // List<String> also matches; for List<String> the type is parameterized, so only an equal
        // token matches.
        if(typetoken.getType() == typetoken.getRawType())
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return new SingleTypeFactory(obj, typetoken, flag, null);
    }

    @Override
    public void write(JsonWriter jsonwriter, T obj)
        throws IOException
    {
        // The null check applies only when a serializer exists, so serializer.serialize never
        // receives null, while the delegate handles null itself.
        if(serializer == null)
        {
            delegate().write(jsonwriter, obj);
        } else
        if(obj == null)
        {
            jsonwriter.nullValue();
        } else
        {
            Streams.write(serializer.serialize(obj, typeToken.getType(), gson.serializationContext), jsonwriter);
        }
    }

    @Override
    public T read(JsonReader jsonreader)
        throws IOException
    {
        if(deserializer == null)
        {
            return delegate().read(jsonreader);
        }
        // The whole value is parsed into a tree first; a JSON null returns null without calling
        // the deserializer.
        JsonElement jsonelement = Streams.parse(jsonreader);
        if(jsonelement.isJsonNull())
        {
            return null;
        } else
        {
            return deserializer.deserialize(jsonelement, typeToken.getType(), gson.deserializationContext);
        }
    }

    static class SingleTypeFactory
        implements TypeAdapterFactoryEntry
    {

        private final JsonDeserializer<?> deserializer;
        private final TypeToken<?> typeToken;
        /**
         * Used only when typeToken is null, and then a subtype of rawType also matches.
         */
        private final Class<?> rawType;
        private final JsonSerializer<?> serializer;
        private final boolean exactType;

        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> dispatch(JsonClient jsonclient, TypeToken<T> typetoken)
        {
            boolean flag;
            if(typeToken != null)
            {
                // Because && binds tighter than ||, this reads as an equal token, or else
                // exactType together with a raw requested type equal to the stored type.
                if(typeToken.equals(typetoken) || exactType && typeToken.getType() == typetoken.getRawType())
                {
                    flag = true;
                } else
                {
                    flag = false;
                }
            } else
            {
                flag = rawType.isAssignableFrom(typetoken.getRawType());
            }
            if(flag)
            {
                // The casts are unchecked; this factory is passed along so that the adapter's
                // delegate lookup can be made relative to it.
                return new TreeTypeAdapter<T>((JsonSerializer<T>) serializer, (JsonDeserializer<T>) deserializer, jsonclient, typetoken, this);
            } else
            {
                return null;
            }
        }

        private SingleTypeFactory(Object obj, TypeToken<?> typetoken, boolean flag, Class<?> class1)
        {
            JsonSerializer<?> jsonserializer;
            JsonDeserializer<?> jsondeserializer;
            boolean flag1;
            // The object is stored in each role it implements, so one object can both serialize
            // and deserialize.
            if(obj instanceof JsonSerializer)
            {
                jsonserializer = (JsonSerializer<?>)obj;
            } else
            {
                jsonserializer = null;
            }
            serializer = jsonserializer;
            if(obj instanceof JsonDeserializer)
            {
                jsondeserializer = (JsonDeserializer<?>)obj;
            } else
            {
                jsondeserializer = null;
            }
            deserializer = jsondeserializer;
            // flag1 is true only when the object has at least one role, and it goes to
            // Preconditions.checkArgument.
            if(serializer != null || jsondeserializer != null)
            {
                flag1 = true;
            } else
            {
                flag1 = false;
            }
            Preconditions.checkArgument(flag1);
            typeToken = typetoken;
            exactType = flag;
            rawType = class1;
        }

    }

}

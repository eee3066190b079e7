/*
 * Builds JSON adapters for Collection types. create returns null when the raw type is not a
 * Collection. Otherwise it resolves the element type, looks up that element's adapter and pairs it
 * with a constructor for the concrete collection class. The resulting CollectionAdapter reads a
 * JSON array by filling a freshly built collection in array order. It writes a collection as an
 * array in iteration order, and JSON null maps to a null collection in both directions.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Adapt a homogeneous collection of objects.
 */
public final class CollectionTypeAdapterFactory implements TypeAdapterFactory {
  private final ConstructorConstructor constructorConstructor;

  public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
    this.constructorConstructor = constructorConstructor;
  }

  @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
    Type type = typeToken.getType();

    Class<? super T> rawType = typeToken.getRawType();
    if (!Collection.class.isAssignableFrom(rawType)) {
      return null;
    }

    Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
    @SuppressWarnings({"unchecked", "rawtypes"}) 
	TypeAdapter<T> result = new CollectionAdapter(
        gson, elementType, gson.getAdapter(TypeToken.get(elementType)),
        constructorConstructor.get(typeToken));
    
    return result;
  }
  
  static final class CollectionAdapter<E> extends TypeAdapter<Collection<E>> {
    private final TypeAdapter<E> elementAdapter;
    private final ObjectConstructor<? extends Collection<E>> constructor;

    public CollectionAdapter(Gson context, Type elementType,
        TypeAdapter<E> elementAdapter,
        ObjectConstructor<? extends Collection<E>> constructor) {
      // Wrapping lets each element be written with an adapter chosen for its runtime class rather
      // than only the declared element type.
      this.elementAdapter =
          new TypeAdapterRuntimeTypeWrapper<E>(context, elementAdapter, elementType);
      this.constructor = constructor;
    }

    @Override
    public Collection<E> read(JsonReader in) throws IOException {
      // JSON null gives a null collection rather than an empty one, and the null token is consumed
      // so the reader stays positioned after it.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }

      // A new collection is built on every read, and elements are added in array order. For
      // example, [1,2] into a list gives [1, 2], while a set keeps whatever its own add accepts.
      Collection<E> collection = constructor.construct();
      in.beginArray();
      while (in.hasNext()) {
        E instance = elementAdapter.read(in);
        collection.add(instance);
      }
      in.endArray();

      return collection;
    }

    @Override
    public void write(JsonWriter out, Collection<E> collection) throws IOException {
      if (collection == null) {
        out.nullValue();
        return;
      }

      out.beginArray();
      for (E element : collection) {
        elementAdapter.write(out, element);
      }
      out.endArray();
    }
  }
}

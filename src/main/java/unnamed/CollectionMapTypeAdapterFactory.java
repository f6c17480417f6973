/*
 * Produces JSON type adapters for Collection types in mode 0 and Map types in any other mode,
 * returning null for types outside that family. Both paths resolve the declared type arguments
 * through ChangeEvent.getSupertype, wrap the per-element adapters from gson in
 * DelegatingTypeAdapter, and get an instance constructor from constructorConstructor. The
 * collection path combines these in a FlexibleTypeAdapter, and the map path in a
 * DelegatingTypeAdapter that also receives this factory.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

// Adapter factory for collections (mode 0) and maps (other modes)
public final class CollectionMapTypeAdapterFactory implements TypeAdapterFactory {
    public final int mode;
    public final ConstructorConstructor constructorConstructor;

    public CollectionMapTypeAdapterFactory(ConstructorConstructor constructorConstructor, int n) {
        this.mode = n;
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    public final JsonTypeAdapter create(Gson gson, TypeToken typeToken) {
        int n = this.mode;
        ConstructorConstructor constructorConstructor = this.constructorConstructor;
        switch (n) {
            case 0: {
                Type type = typeToken.type;
                Class rawType = typeToken.rawType;
                if (!Collection.class.isAssignableFrom(rawType)) {
                    return null;
                }
                // For ArrayList<String> this resolves to Collection<String>, so the element type
                // is String; a raw ArrayList is not parameterized and falls back to Object.
                Type collectionType = ChangeEvent.getSupertype(type, rawType, Collection.class);
                Type elementType = Object.class;
                if (collectionType instanceof ParameterizedType) {
                    elementType = ((ParameterizedType) collectionType).getActualTypeArguments()[0];
                }
                DelegatingTypeAdapter elementAdapter = new DelegatingTypeAdapter(gson, gson.getAdapter(new TypeToken<>(elementType)), elementType, 2);
                CollectionFactory collectionFactory = constructorConstructor.getObjectConstructor(typeToken, false);
                return new FlexibleTypeAdapter(elementAdapter, collectionFactory, 0);
            }
            default:
                break;
        }
        Type type = typeToken.type;
        Class rawType = typeToken.rawType;
        if (!Map.class.isAssignableFrom(rawType)) {
            return null;
        }
        Type[] typeArguments;
        // Properties always uses String keys and values, whatever its declared generics.
        if (Properties.class.isAssignableFrom(rawType)) {
            typeArguments = new Type[]{String.class, String.class};
        } else {
            Type mapType = ChangeEvent.getSupertype(type, rawType, Map.class);
            // Raw maps fall back to Object for both key and value.
            typeArguments = mapType instanceof ParameterizedType ? ((ParameterizedType) mapType).getActualTypeArguments() : new Type[]{Object.class, Object.class};
        }
        Type keyType = typeArguments[0];
        Type valueType = typeArguments[1];
        // Both boolean and Boolean keys use BooleanTypeAdapter.FACTORY instead of the gson
        // adapter, e.g. Map<Boolean,Integer> gets that key adapter plus the gson Integer adapter
        // for values.
        JsonTypeAdapter keyAdapter = keyType != Boolean.TYPE && keyType != Boolean.class ? gson.getAdapter(new TypeToken<>(keyType)) : BooleanTypeAdapter.FACTORY;
        DelegatingTypeAdapter keyDelegate = new DelegatingTypeAdapter(gson, keyAdapter, keyType, 2);
        DelegatingTypeAdapter valueDelegate = new DelegatingTypeAdapter(gson, gson.getAdapter(new TypeToken<>(valueType)), valueType, 2);
        CollectionFactory mapFactory = constructorConstructor.getObjectConstructor(typeToken, false);
        return new DelegatingTypeAdapter(this, keyDelegate, valueDelegate, mapFactory);
    }
}

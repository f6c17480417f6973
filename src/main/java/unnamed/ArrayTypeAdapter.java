/*
 * Converts between JSON arrays and Java arrays of one component type, handing each element to an
 * element adapter. Reading collects the elements into a list and then copies them into an array of
 * the component type. Writing walks any array reflectively, whether primitive or not.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public final class ArrayTypeAdapter extends JsonTypeAdapter {
    public static final ArrayTypeFactory FACTORY = new ArrayTypeFactory();
    public final DelegatingTypeAdapter elementAdapter;
    public final Class<?> componentType;

    public ArrayTypeAdapter(JsonMapper context, JsonTypeAdapter componentTypeAdapter, Class<?> componentType) {
        this.elementAdapter = new DelegatingTypeAdapter(context, componentTypeAdapter, componentType, 2);
        this.componentType = componentType;
    }

    @Override
    public Object read(JsonTokenReader reader) throws MalformedURLException, UnknownHostException, JsonIoException {
        // When peek reports 9, nextNull consumes the token and read returns null instead of an
        // array.
        if (reader.peek() == 9) {
            reader.nextNull();
            return null;
        }
        ArrayList<Object> list = new ArrayList<Object>();
        reader.beginArray();
        while (reader.hasNext()) {
            Object element = this.elementAdapter.delegate.read(reader);
            list.add(element);
        }
        reader.endArray();
        int size = list.size();
        // toArray cannot produce a primitive array, so each boxed element is unboxed into place
        // through Array.set. An empty JSON array gives a zero-length array.
        if (this.componentType.isPrimitive()) {
            Object result = Array.newInstance(this.componentType, size);
            for (int i = 0; i < size; ++i) {
                Array.set(result, i, list.get(i));
            }
            return result;
        }
        return list.toArray((Object[]) Array.newInstance(this.componentType, size));
    }

    @Override
    public void write(JsonTokenWriter writer, Object array) throws IOException {
        if (array == null) {
            writer.nullValue();
            return;
        }
        writer.beginArray();
        int length = Array.getLength(array);
        for (int i = 0; i < length; ++i) {
            Object element = Array.get(array, i);
            this.elementAdapter.write(writer, element);
        }
        writer.endArray();
    }
}

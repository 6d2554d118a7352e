package com.telvator.bfglib.bfgutils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gson factory for a polymorphic base type: a value declared as the base type is read back as the
 * registered subclass named by the "type" member of its JSON object. Each subclass is registered
 * under its simple class name, the label that bfgStandardParams stores in its own type field, so
 * the JSON written by a plain Gson carries the label already. Only fields declared as exactly the
 * base type are handled; an object whose label is missing or not registered cannot be read.
 */
public class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory
{
    private static final String TYPE_FIELD_NAME = "type";

    private final Class<T> baseType;
    private final Map<String, Class<? extends T>> labelToSubtype = new LinkedHashMap<String, Class<? extends T>>();
    private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<Class<?>, String>();

    private RuntimeTypeAdapterFactory(Class<T> baseType)
    {
        this.baseType = baseType;
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType)
    {
        return new RuntimeTypeAdapterFactory<T>(baseType);
    }

    /**
     * Registers a subclass under its simple name. Returns this factory so calls can be chained.
     */
    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type)
    {
        String label = type.getSimpleName();
        labelToSubtype.put(label, type);
        subtypeToLabel.put(type, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type)
    {
        if (type.getRawType() != baseType) {
            return null;
        }

        final TypeAdapter<JsonElement> jsonElementAdapter = gson.getAdapter(JsonElement.class);
        final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<String, TypeAdapter<?>>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<Class<?>, TypeAdapter<?>>();
        for (Map.Entry<String, Class<? extends T>> entry : labelToSubtype.entrySet()) {
            TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }

        // nullSafe() reads and writes JSON null itself, so the adapter below only sees objects.
        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) throws IOException
            {
                JsonElement jsonElement = jsonElementAdapter.read(in);
                JsonElement labelElement = jsonElement.getAsJsonObject().get(TYPE_FIELD_NAME);
                if (labelElement == null || labelElement.isJsonNull()) {
                    throw new JsonParseException("cannot deserialize " + baseType + " because it does not define a field named " + TYPE_FIELD_NAME);
                }
                String label = labelElement.getAsString();

                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(label);
                if (delegate == null) {
                    throw new JsonParseException("cannot deserialize " + baseType + " subtype named " + label + "; it is not registered");
                }
                return delegate.fromJsonTree(jsonElement);
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException
            {
                Class<?> srcType = value.getClass();
                String label = subtypeToLabel.get(srcType);
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
                if (delegate == null) {
                    throw new JsonParseException("cannot serialize " + srcType.getName() + "; it is not registered");
                }

                // The subclasses already write their own type field; the label is only added
                // when the object has none.
                JsonObject jsonObject = delegate.toJsonTree(value).getAsJsonObject();
                if (!jsonObject.has(TYPE_FIELD_NAME)) {
                    jsonObject.add(TYPE_FIELD_NAME, new JsonPrimitive(label));
                }
                jsonElementAdapter.write(out, jsonObject);
            }
        }.nullSafe();
    }
}

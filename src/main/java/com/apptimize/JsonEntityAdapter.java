/*
 * Wraps another JSONObject converter for ApiModel entities so extras survive a round trip.
 * serialize lets the entity write its extras onto the delegate's output object. deserialize builds
 * a Container from the same JSON the delegate read and attaches it to the result. getEntityType
 * passes through to the delegate, while getType is fixed to JSONObject.
 */
package com.apptimize;

import org.json.JSONObject;

public class JsonEntityAdapter<E extends ApiModel> implements Converter<JSONObject, E> {
    private Converter<JSONObject, E> delegate;

    public static <E extends ApiModel> JsonEntityAdapter wrap(Converter<JSONObject, E> converter) {
        return new JsonEntityAdapter<>(converter);
    }

    private JsonEntityAdapter(Converter<JSONObject, E> converter) {
        this.delegate = converter;
    }

    @Override
    public JSONObject serialize(E e) {
        JSONObject serialize = this.delegate.serialize(e);
        // Extras are written after the delegate has filled the object.
        e.writeExtras(serialize);
        return serialize;
    }

    @Override
    public E deserialize(JSONObject jSONObject) {
        E deserialize = this.delegate.deserialize(jSONObject);
        Container container = Container.fromJson(jSONObject);
        deserialize.setExtras(container);
        return deserialize;
    }

    @Override
    public Class<JSONObject> getType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends E> getEntityType() {
        return this.delegate.getEntityType();
    }
}

package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A condition that ties a handler to a moment in a node's life (its kind), e.g. the node
// being stopped or disposed; the node tracks the handler then.
abstract class Binding extends Condition {
    static final String KIND = "kind";
    static final String HANDLER = "handler";

    private final String kind;
    private final Object handler;

    Binding(JSONObject jsonObject) {
        super(jsonObject);
        this.kind = jsonObject == null ? "" : jsonObject.optString(KIND);
        this.handler = jsonObject == null ? null : jsonObject.opt(HANDLER);
    }

    public String getKind() {
        return kind;
    }

    public Object getHandler() {
        return handler;
    }

    @Override
    public void writeJson(JSONObject jsonObject) throws JSONException {
        super.writeJson(jsonObject);
        jsonObject.put(KIND, kind);
        jsonObject.putOpt(HANDLER, handler);
    }

    public abstract void serialize(JSONObject jsonObject) throws JSONException;

    public abstract String getPrimary();

    public abstract String getSecondary();

    // hook for a profiling build to settle the binding before it is printed; nothing to do here
    protected void forceApplyConstraintsForProfiler() {
    }
}

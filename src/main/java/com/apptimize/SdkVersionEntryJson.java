package com.apptimize;

import org.json.JSONObject;

// The JSON form of an SdkVersionEntry, under the keys SdkVersionEntry.fromJson reads.
class SdkVersionEntryJson extends JSONObject
{
    SdkVersionEntryJson(SdkVersionEntry entry)
    {
        JsonUtils.put(this, SdkVersionEntry.STRINGS[1], entry.info.toJson());
        JsonUtils.put(this, SdkVersionEntry.STRINGS[0], entry.key);
        JsonUtils.put(this, SdkVersionEntry.STRINGS[2], entry.value);
    }
}

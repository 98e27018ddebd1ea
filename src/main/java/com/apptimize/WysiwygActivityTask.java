/*
 * Activity callback that holds editor JSON and, when run, passes the activity and that JSON to
 * applyEditorData on the owner's host.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class WysiwygActivityTask extends ActivityCallback
{
    final WysiwygOwner owner;
    final JSONObject setWysiwygData;
    
    WysiwygActivityTask (WysiwygOwner owner, JSONObject setWysiwygData)
    {
        this.owner = owner;
        this.setWysiwygData = setWysiwygData;
    }
    
    @Override
    public void run(Activity activity)
    {
        owner.host.applyEditorData(activity, setWysiwygData);
    }
}

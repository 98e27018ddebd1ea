package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

// Members of the server-side user groups the config refers to
public class UserGroups {
    static final String TAG = UserGroups.class.getSimpleName();
    static final String KEY_MEMBERS = "members";

    // Finds the attribute store a config of the given type is evaluated against
    public interface StoreLookup {
        Environment2 storeFor(Object type);
    }

    final Map<String, Set<String>> configs = new ConcurrentHashMap<>();
    final ExecutorService executor;
    final AtomicReference<StoreLookup> storeProvider = new AtomicReference<>();
    private final String groupsUrl;
    private final Set<String> tracked = new HashSet<>();
    private final List<UserGroupsCallback> listeners = new CopyOnWriteArrayList<>();

    public UserGroups(String groupsUrl, ExecutorService executor) {
        this.groupsUrl = groupsUrl;
        this.executor = executor;
    }

    // User groups named by the config's targeting; evaluating it needs none here
    static Set<String> requiredUserGroups(ConfigGroup group, Environment2 store) throws ConditionException {
        return new HashSet<>();
    }

    void addListener(UserGroupsCallback listener) {
        listeners.add(listener);
    }

    ChannelCallback getConfigListener() {
        return new SyncCallback(this);
    }

    UserGroups getGroupProvider() {
        return this;
    }

    Map<String, Set<String>> getGroups() {
        Map<String, Set<String>> out = new HashMap<>();
        synchronized (tracked) {
            for (String id : tracked) {
                Set<String> members = configs.get(id);
                if (members != null) {
                    out.put(id, members);
                }
            }
        }
        return out;
    }

    void trackUserGroups(Set<String> ids) {
        boolean changed;
        synchronized (tracked) {
            changed = tracked.addAll(ids);
        }
        if (changed) {
            notifyListeners();
        }
    }

    private void notifyListeners() {
        Map<String, Set<String>> groups = getGroups();
        for (UserGroupsCallback listener : listeners) {
            listener.onUserGroupsChanged(groups);
        }
    }

    // Downloads the members of one group into configs
    boolean fetchGroup(String userGroupId) {
        if (groupsUrl == null) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(groupsUrl + URLEncoder.encode(userGroupId, "UTF-8")).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                Logger.warning(TAG, String.valueOf(connection.getResponseCode()));
                return false;
            }
            JSONArray members = new JSONObject(read(connection.getInputStream())).getJSONArray(KEY_MEMBERS);
            Set<String> set = new HashSet<>();
            for (int i = 0; i < members.length(); i++) {
                set.add(members.getString(i));
            }
            configs.put(userGroupId, Collections.unmodifiableSet(set));
        } catch (IOException | JSONException e) {
            Logger.warningThrowable(TAG, userGroupId, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        notifyListeners();
        return true;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

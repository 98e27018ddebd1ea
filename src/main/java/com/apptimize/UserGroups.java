/*
 * Keeps the members of server-side user groups by group id, along with the set of group ids a
 * config has asked to track, and tells its callbacks when tracking grows. getGroups joins the two,
 * so it reports only tracked groups whose members are known. Notifications run outside the tracked
 * set's lock, each with a freshly built map.
 */
package com.apptimize;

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

    // Finds the attribute store a config of the given type is evaluated against
    public interface StoreLookup {
        Environment storeFor(Object type);
    }

    /**
     * Maps a group id to its member ids; concurrent, so reads need no lock.
     */
    final Map<String, Set<String>> configs = new ConcurrentHashMap<>();
    final ExecutorService executor;
    final AtomicReference<StoreLookup> storeProvider = new AtomicReference<>();
    /**
     * Guarded by its own monitor, not by this object.
     */
    private final Set<String> tracked = new HashSet<>();
    private final List<UserGroupsCallback> listeners = new CopyOnWriteArrayList<>();

    public UserGroups(ExecutorService executor) {
        this.executor = executor;
    }

    // User groups named by the config's targeting; evaluating it needs none here
    static Set<String> requiredUserGroups(ConfigGroup group, Environment store) throws ConditionException {
        // Returns a new, empty set, so a config makes no group required.
        return new HashSet<>();
    }

    void addListener(UserGroupsCallback listener) {
        listeners.add(listener);
    }

    ChannelCallback getConfigListener() {
        // Each call makes a new SyncCallback tied to this object.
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
                    // The outer map is new, but the member sets are the stored ones, not copies.
                    out.put(id, members);
                }
            }
        }
        return out;
    }

    void trackUserGroups(Set<String> ids) {
        boolean changed;
        synchronized (tracked) {
            // addAll is true only if some id was not tracked yet, so repeated ids send no
            // notification.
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
}

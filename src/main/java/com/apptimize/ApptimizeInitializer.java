/*
 * Sets up Android activity lifecycle tracking for an Application and hands events on to a registry
 * built from a class loader. The constructor always registers an ActivityLifecycleDispatcher, then
 * returns early when ApptimizeManager is not active, which leaves the registry null so
 * dispatchEvent drops every event. When active it builds the registry and, if an activity already
 * has focus, posts an ActivityRegistration through Manager so that activity is handled without
 * waiting for its next lifecycle callback. getInstance blocks on Manager.runAndWait until a
 * ContextLookup fills an AtomicReference with the instance.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ApptimizeInitializer implements EventDispatcher {

    private final static String tag = ApptimizeInitializer.class.getSimpleName();
    private ClassLoaderRegistry registry;

    /**
     * Copy-on-write, so code iterating the listeners works on a snapshot and is not disturbed by
     * addListener running at the same time.
     */
    List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    ApptimizeInitializer(Application application, ClassLoader loader) {
        ActivityLifecycleDispatcher dispatcher = new ActivityLifecycleDispatcher(this, null);
        // Registration comes before the active check, so lifecycle callbacks reach the dispatcher
        // even when the SDK is inactive.
        application.registerActivityLifecycleCallbacks(dispatcher);

        if (!ApptimizeManager.isActive()) {
            Logger.warning(tag, String.format(messages[1]));
            return;
        }

        registry = new ClassLoaderRegistry(loader);
        // An activity that is already in the foreground has produced its lifecycle callbacks
        // before this dispatcher was registered, so it is registered explicitly here.
        if (DeviceInfo.isActivityFocused(application)) {
            Activity activity = DeviceInfo.findActivity(application);
            if (activity != null) {
                Manager.post(new ActivityRegistration(this, dispatcher, activity));
            }
        }
    }

    public static ApptimizeInitializer getInstance(Context applicationContext) {
        Context context = applicationContext.getApplicationContext();
        if (context instanceof Application) {
            AtomicReference<ApptimizeInitializer> ref = new AtomicReference<>();
            // runAndWait returns only after the lookup has run; if the lookup stores nothing, the
            // default null of the AtomicReference is returned.
            Manager.runAndWait(new ContextLookup(context, applicationContext, ref));
            return ref.get();
        } else {
            // Reached when the application context is not an Application instance; the warning is
            // always logged and the caller gets null.
            Logger.warningAlways(tag, messages[0]);
            return null;
        }
    }

    @Override
    public synchronized void addListener(ActivityLifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void dispatchEvent(Event event) {
        // A null registry means the constructor stopped at the inactive check.
        if(registry != null) {
            registry.dispatch(event);
        }
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 94;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 67;
                    break;
                case 3:
                    mask = 112;
                    break;
                default:
                    mask = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private static final String messages[] = {
            decode(""),
            decode("")

    };
}

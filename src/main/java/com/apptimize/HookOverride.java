/*
 * Callback contract that intercepts a reflected method call, given its receiver and a value.
 */
package com.apptimize;

import java.lang.reflect.Method;

interface HookOverride {
   Object invoke(Method method, Object receiver, Object value);
}

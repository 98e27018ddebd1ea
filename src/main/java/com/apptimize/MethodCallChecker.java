/*
 * Detects reentrant calls to a property's accessor methods by scanning the current thread's stack.
 * checkReentrant checks every frame against each method from mapper.getMethods(), counts a frame
 * that also matches nextMethod as a cycle, and logs an error with a fresh exception unless the
 * match is discarded. A stack frame carries only a class name and a method name. The helpers
 * therefore suppress the report when overloads make a match ambiguous, or when the method repeats
 * at one line number.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MethodCallChecker {

    private static final String logTag = MethodCallChecker.class.getSimpleName();

    /**
     * Compares only the declaring class and the name, because a stack frame holds no parameter
     * types, so all overloads of a method match the same frame.
     */
    private static boolean isSameFrame(StackTraceElement frame, Method method) {
        return frame.getClassName().equals(method.getDeclaringClass().getName())
            && frame.getMethodName().equals(method.getName());
    }

    // True if two distinct methods in the list share a declaring class and name, which makes
    // stack frames ambiguous.
    private static boolean hasDuplicateMethod(List<Method> methods) {
        for (Method method : methods) {
            for (Method other : methods) {
                if (!method.equals(other) &&
                    method.getDeclaringClass().equals(other.getDeclaringClass()) &&
                    method.getName().equals(other.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // True if the method appears on the stack more than once at the same line number.
    private static boolean hasRepeatedLine(StackTraceElement[] stackTrace, Method method) {
        Set<Integer> lineNumbers = new HashSet<Integer>();
        for (StackTraceElement frame : stackTrace) {
            if (isSameFrame(frame, method)) {
                if (lineNumbers.contains(frame.getLineNumber())) {
                    return true;
                }
                lineNumbers.add(frame.getLineNumber());
            }
        }
        return false;
    }

    public static void checkReentrant(Property<?, ?, ?> mapper, Method nextMethod) {
        List<Method> visitedMethods = mapper.getMethods();
        // Each frame that matches a visited method which is also nextMethod is judged on its own,
        // so a method found in several frames can log once per frame.
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            for (Method method : visitedMethods) {
                if (isSameFrame(frame, method)) {
                    boolean cycle = false;

                    if (isSameFrame(frame, nextMethod)) {
                        cycle = true;
                        // Ambiguous frames or a repeated call at the same line are not counted.
                        if (hasDuplicateMethod(visitedMethods)) {
                            cycle = false;
                        }
                        // A fresh stack trace is taken here, and either check clears cycle, so an
                        // error is logged only when both checks pass.
                        if (hasRepeatedLine(Thread.currentThread().getStackTrace(), method)) {
                            cycle = false;
                        }
                    }

                    if (cycle) {
                        // The new Exception records the current stack, so the logged error shows
                        // where the reentrant call came from.
                        Logger.errorThrowable(logTag,
                            messages[1] + mapper.getName() + messages[0],
                            new Exception());
                    }
                }
            }
        }
    }

    private static final String[] messages = {decode(""), decode("")};

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 102;
                    break;
                case 3:
                    mask = 53;
                    break;
                default:
                    mask = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}

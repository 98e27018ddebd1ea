package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Class to query/enforce the target state.
 */

public class TargetProbe
{
    private final static String logTag = TargetProbe.class.getSimpleName();

    private static final String strings[] = {
            unmask(""),
            unmask(""),
            unmask(""),
            unmask(""),
            unmask(""),
            unmask("")};

    // Removes the XOR mask from an obfuscated string constant.
    private static String unmask(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 52;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 20;
                    break;
                default:
                    mask = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Checks if the app is in target state
     *
     * @return true if the app in target state, false otherwise
     *
     * @throws ClassNotFoundException if the detection class is missing in the runtime CP
     * @throws NoSuchMethodException if the runtime implementation doesn't have the method
     * @throws IllegalAccessException if the method is not accessible
     * @throws InvocationTargetException if the called method throws
     */
    public static boolean isTargetEnabled()
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        Class<?> targetClass = loadTargetClass();
        final Method isTargetMethod = targetClass.getMethod(strings[5]);
        return (boolean)isTargetMethod.invoke(null);
    }

    public static Class<?> loadTargetClass() throws ClassNotFoundException
    {
        return Class.forName(strings[4]);
    }

    /**
     * Flags the target state on the given context when it is enabled.
     *
     * @param appContext the context to carry the state
     */
    public static void applyTargetState(SdkComponents appContext)
    {
        try
        {
            if (isTargetEnabled())
            {
                // set flag in target state
                appContext.getErrorReporter().report(ErrorCode.TARGET_STATE);
            }
        }
        catch (ClassNotFoundException e)
        {
            Logger.debugLocalThrowable(logTag, strings[0], e);
        }
        catch (NoSuchMethodException e)
        {
            Logger.debugLocalThrowable(logTag, strings[3], e);
        }
        catch (IllegalAccessException e)
        {
            Logger.debugLocalThrowable(logTag, strings[1], e);
        }
        catch (InvocationTargetException e)
        {
            Logger.debugLocalThrowable(logTag, strings[2], e);
        }
    }
}

/*
 * Loads and initialises every compiled class of the package under target/classes, so any static
 * initialiser that throws fails the test.
 */
package com.apptimize;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassInitTest {

    @Test
    public void everyClassLoadsAndInitialises() throws Exception {
        File dir = new File("target/classes/com/apptimize");
        String[] names = dir.list();
        // The listing must have more than 300 entries, and a null from list, such as from a wrong
        // working directory, fails here too.
        assertTrue(names != null && names.length > 300);
        for (String name : names) {
            if (name.endsWith(".class")) {
                Class.forName("com.apptimize." + name.substring(0, name.length() - 6), true, getClass().getClassLoader());
            }
        }
    }
}

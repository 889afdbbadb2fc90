/*
 * Pairs each nested class of this package's R with the class of the same simple name under
 * com.lorrazo.bus.R, then compares through reflection every int field present in both.
 */
package com.renleria.buswuxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The committed R and the R that aapt generates must give the same number to every name both hold. */
public class ResourceIdsTest {
    @Test
    public void committedIdsMatchGeneratedOnes() throws Exception {
        int shared = 0;
        for (Class<?> committed : R.class.getClasses()) {
            Class<?> generated;
            try {
                // Kinds missing from the generated R are skipped rather than failed.
                generated = Class.forName("com.lorrazo.bus.R$" + committed.getSimpleName());
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field f : committed.getFields()) {
                Field g;
                try {
                    g = generated.getField(f.getName());
                } catch (NoSuchFieldException e) {
                    // Names found only in the committed R are skipped; only int fields are
                    // compared, so array fields are left out.
                    continue;
                }
                if (f.getType() == int.class) {
                    assertEquals("R." + committed.getSimpleName() + "." + f.getName(), f.getInt(null), g.getInt(null));
                    shared++;
                }
            }
        }
        // Stops a vacuous pass when no name is shared, for example when com.lorrazo.bus.R is not
        // on the classpath at all.
        assertTrue(shared > 0);
    }
}

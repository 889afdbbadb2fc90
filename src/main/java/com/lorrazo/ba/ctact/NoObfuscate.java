package com.lorrazo.ba.ctact;

/** Marks classes that are created or found by name. */
public interface NoObfuscate {
}

package com.lorrazo.bus.res;

/** Drawable ids under the names the screens use; each is the generated R constant. */
public final class DrawableIds {
}

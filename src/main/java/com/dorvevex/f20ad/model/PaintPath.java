package com.dorvevex.f20ad.model;

import android.graphics.Path;

/**
 * A finger stroke of the text painter; the copy keeps a finished stroke while the live one is reset.
 */
public class PaintPath extends Path {

    public PaintPath() {
    }

    public PaintPath(PaintPath src) {
        super(src);
    }
}

package com.fenravo.sanomakit.content.firstuse.model;

import java.io.Serializable;

/**
 * Padding or margin of a first use element, each side in dp.
 */
public class SKPadding implements Serializable {

    private static final long serialVersionUID = 2360412925764391712L;

    private int left;
    private int top;
    private int right;
    private int bottom;

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}

package com.fenravo.sanomakit.content.firstuse.model;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * This struct must accept a linked hash map, that will contain the order in which the screens should be displayed.
 * The map is keyed by the screen type, which is also present in the configuration data of that screen.
 */
public class SKFirstUseConfiguration extends LinkedHashMap<String, SKBaseScreenData> implements Serializable {

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 7788317344534685749L;
}

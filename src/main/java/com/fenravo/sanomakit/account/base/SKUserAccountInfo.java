package com.fenravo.sanomakit.account.base;

import java.io.Serializable;

/**
 * This interface represents basic data structure of a user account. This class is global
 * representation and need to be extended by implementation.
 */
public interface SKUserAccountInfo extends Serializable {
    /**
     * Implementations are Serializable, so their fields must be serializable too.
     */
    String getUserId();

    String getType();
}

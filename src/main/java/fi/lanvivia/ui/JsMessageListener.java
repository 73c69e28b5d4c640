package fi.lanvivia.ui;

import fi.lanvivia.model.JsInterfaceMessage;

/**
 * Single-method callback that receives a JsInterfaceMessage for the implementer to act on.
 */
public interface JsMessageListener {
    void onMessage(JsInterfaceMessage message);
}

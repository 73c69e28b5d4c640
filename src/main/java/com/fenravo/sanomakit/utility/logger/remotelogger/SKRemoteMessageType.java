package com.fenravo.sanomakit.utility.logger.remotelogger;

/**
 * Kind of a remote log entry: a plain message or a map of analytics values.
 */
public enum SKRemoteMessageType {
    MESSAGE,
    ANALYTICS
}

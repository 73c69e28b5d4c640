package com.fenravo.sanomakit.utility.logger.remotelogger;

/**
 * Remote log levels. SKLogger maps LogType by position, so the order is LogType's.
 */
public enum SkRemoteLogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR
}

/*
 * Logs each uncaught exception at error level through SLF4J, then passes it on to the default
 * handler that was installed when this instance was created.
 */
package de.zalsarix.parknow.tool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Logger log = LoggerFactory.getLogger(LoggingUncaughtExceptionHandler.class);

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public LoggingUncaughtExceptionHandler() {
        // Captured once at construction; if this instance were already the default at that moment,
        // delegation would call itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        log.error(e.getLocalizedMessage(), e);
        defaultHandler.uncaughtException(t, e);
    }
}

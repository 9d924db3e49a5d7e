package com.lordetia.common.log;

import java.time.LocalDateTime;

/**
 * Writes one line a message to standard output: time, level, source and message.
 */
public class Logger{

    /**
     * Logs the message at the level: 'D' debug, 'W' warning, 'E' error.
     */
    public static void log(String message, String source, char level){
        System.out.println(LocalDateTime.now() + " " + level + " " + source + ": " + message);
    }

    /**
     * Logs the message as an error, followed by the stack trace of its root cause.
     */
    public static void log(String message, String source, Throwable rootCause){
        log(message, source, 'E');
        rootCause.printStackTrace(System.out);
    }
}

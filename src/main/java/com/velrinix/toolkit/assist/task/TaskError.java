package com.velrinix.toolkit.assist.task;

import android.content.res.Resources;

import com.velrinix.common.parser.exception.ParserException;

import java.io.IOException;

/**
 * Why a task ended without a result. The failure thrown by doInBackground picks the value.
 */
public enum TaskError {
    DATA_NOT_FOUND,
    CONNECTION_ERROR,
    DATA_PARSE_ERROR,
    UNKNOWN_ERROR;

    static TaskError from(Throwable t) {
        if (t instanceof Resources.NotFoundException) {
            return DATA_NOT_FOUND;
        } else if (t instanceof ParserException) {
            return DATA_PARSE_ERROR;
        } else if (t instanceof IOException) {
            return CONNECTION_ERROR;
        }
        return UNKNOWN_ERROR;
    }
}

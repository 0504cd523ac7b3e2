/*
 * Unchecked exception with no arguments that always carries ExceptionMessage's database-query
 * text.
 */
package com.sellatix.mobile.exceptions;

public class DatabaseQueryException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DatabaseQueryException() {
        super( ExceptionMessage.DATABASE_QUERY_EXCEPTION );
    }
}

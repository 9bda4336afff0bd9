/*
 * A checked HLNNewsException subtype that holds only a message, with no extra.
 */
package com.news.error;

public class ParserException extends HLNNewsException {
    private static final long serialVersionUID = 1L;

    public ParserException(String msg) {
        super(msg);
    }
}

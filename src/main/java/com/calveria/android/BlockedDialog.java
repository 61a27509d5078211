/*
 * Holds an immutable title and body text pair, set once in the constructor and read back unchanged
 * through the two getters.
 */
package com.calveria.android;

public class BlockedDialog {

    private final String title;
    private final String body;

    public BlockedDialog(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    private static long[] values = new long[3];
    static {
        values[0] = 976444747L;
        values[1] = 32370981L;
        values[2] = 1997771872L;
    }
}

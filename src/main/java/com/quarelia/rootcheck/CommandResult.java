/*
 * Holds a command's standard output and error text, both empty by default.
 */
package com.quarelia.rootcheck;

public class CommandResult {
    // stdout
    public String result = "";

    // stderr
    public String error = "";
}

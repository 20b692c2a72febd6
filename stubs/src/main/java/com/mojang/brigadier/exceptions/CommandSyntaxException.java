// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package com.mojang.brigadier.exceptions;

/** A command line that does not parse, or a command that refuses its input; carries a message. */
public class CommandSyntaxException extends Exception {
    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** A parse error at the cursor of the input line. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, followed by where in the input it happened if known. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return message;
        }
        int at = Math.min(input.length(), cursor);
        return message + " at position " + at + ": " + (at > 10 ? "..." : "")
                + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
    }

    public String getRawMessage() {
        return message;
    }

    public int getCursor() {
        return cursor;
    }
}

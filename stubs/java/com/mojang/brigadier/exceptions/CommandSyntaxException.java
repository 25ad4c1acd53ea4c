// Stand-in for Brigadier's CommandSyntaxException: a checked command error whose message is the plain text.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommandSyntaxException(Message message) {
        super(message.getString());
    }
}

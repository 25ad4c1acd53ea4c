// Stand-in for Brigadier's Dynamic2CommandExceptionType: makes errors whose message is built from two values.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import java.util.function.BiFunction;

public class Dynamic2CommandExceptionType {
    private final BiFunction<Object, Object, Message> function;

    public Dynamic2CommandExceptionType(BiFunction<Object, Object, Message> function) {
        this.function = function;
    }

    public CommandSyntaxException create(Object first, Object second) {
        return new CommandSyntaxException(function.apply(first, second));
    }
}

// Stand-in for the bounds check that Brigadier's number argument types share.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;

abstract class BoundedArgumentType<T extends Comparable<T>> implements ArgumentType<T> {
    private final Dynamic2CommandExceptionType tooLow;
    private final Dynamic2CommandExceptionType tooHigh;
    private final T minimum;
    private final T maximum;

    BoundedArgumentType(String typeName, T minimum, T maximum) {
        this.tooLow = new Dynamic2CommandExceptionType((found, min) ->
                new LiteralMessage(typeName + " must not be less than " + min + ", found " + found));
        this.tooHigh = new Dynamic2CommandExceptionType((found, max) ->
                new LiteralMessage(typeName + " must not be more than " + max + ", found " + found));
        this.minimum = minimum;
        this.maximum = maximum;
    }

    abstract T read(StringReader reader) throws CommandSyntaxException;

    @Override
    public T parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        T result = read(reader);
        // Uses compareTo, so for doubles -0.0 counts as below a minimum of 0.0 here, while
        // Brigadier's primitive < check accepts it.
        if (result.compareTo(minimum) < 0) {
            reader.setCursor(start);
            throw tooLow.create(result, minimum);
        }
        if (result.compareTo(maximum) > 0) {
            reader.setCursor(start);
            throw tooHigh.create(result, maximum);
        }
        return result;
    }
}

// Stand-in for Brigadier's Suggestions: the completions for one argument; nothing in the stand-in reads them, so it keeps none.
package com.mojang.brigadier.suggestion;

public class Suggestions {
}

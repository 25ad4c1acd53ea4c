// Stand-in for the game's own console commands: the few that give the mod's jobs their input or show their result.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

final class VanillaCommands {
    private VanillaCommands() {}

    static void register(CommandDispatcher<class_2168> dispatcher, StandIn host) {
        dispatcher.register(class_2170.method_9247("stop").requires(source -> source.method_9259(4)).executes(context -> {
            context.getSource().method_9226(() -> class_2561.method_43470("Stopping the server"), true);
            host.requestStop();
            return 1;
        }));
    }
}

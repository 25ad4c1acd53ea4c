// Stand-in for Minecraft's PlayerManager: the online players and the operator list.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();
    private final Set<UUID> operators = new LinkedHashSet<>();

    public List<class_3222> method_14571() { return players; }

    public class_3222 method_14602(UUID id) {
        for (class_3222 player : players) if (player.method_5667().equals(id)) return player;
        return null;
    }

    public class_3222 method_14566(String name) {
        // Names must match exactly here, while the game's lookup by name ignores case.
        for (class_3222 player : players) if (player.method_7334().getName().equals(name)) return player;
        return null;
    }

    public boolean method_14569(GameProfile profile) { return operators.contains(profile.getId()); }

    public void method_14582(GameProfile profile) { operators.add(profile.getId()); }
}

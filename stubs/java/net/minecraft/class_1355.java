// Stand-in for Minecraft's GoalSelector: starts, ticks and stops goals by priority and controls.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class class_1355 {
    /** A goal with its priority and whether it runs. */
    public static final class PrioritizedGoal {
        final int priority;
        final class_1352 goal;
        boolean running;

        PrioritizedGoal(int priority, class_1352 goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<PrioritizedGoal> goals = new ArrayList<>();
    private final Map<class_1352.class_4134, PrioritizedGoal> occupied = new EnumMap<>(class_1352.class_4134.class);
    private int ticks;

    public void method_6277(int priority, class_1352 goal) { goals.add(new PrioritizedGoal(priority, goal)); }

    public void method_6275() {
        // The selector keeps its own counter, so its first call always updates; in Minecraft the
        // mob chooses the tick from its age and entity id, which spreads mobs over ticks.
        boolean update = ticks++ % 2 == 0;
        if (update) {
            for (PrioritizedGoal entry : new ArrayList<>(goals)) {
                if (entry.running && !entry.goal.method_6266()) stop(entry);
            }
            goals.sort((a, b) -> Integer.compare(a.priority, b.priority));
            for (PrioritizedGoal entry : new ArrayList<>(goals)) {
                if (entry.running || !canTake(entry) || !entry.goal.method_6264()) continue;
                for (class_1352.class_4134 control : entry.goal.method_6271()) {
                    PrioritizedGoal holder = occupied.get(control);
                    if (holder != null && holder != entry) stop(holder);
                    occupied.put(control, entry);
                }
                entry.running = true;
                entry.goal.method_6269();
            }
        }
        for (PrioritizedGoal entry : new ArrayList<>(goals)) {
            if (entry.running && (update || entry.goal.method_38846())) entry.goal.method_6268();
        }
    }

    private boolean canTake(PrioritizedGoal entry) {
        for (class_1352.class_4134 control : entry.goal.method_6271()) {
            PrioritizedGoal holder = occupied.get(control);
            if (holder != null && holder != entry && (holder.priority <= entry.priority || !holder.goal.method_6267())) return false;
        }
        return true;
    }

    private void stop(PrioritizedGoal entry) {
        entry.running = false;
        entry.goal.method_6270();
        occupied.values().removeIf(holder -> holder == entry);
    }
}

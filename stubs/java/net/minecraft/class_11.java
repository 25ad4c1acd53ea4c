// Stand-in for Minecraft's Path: the nodes to walk and whether they reach the target.
package net.minecraft;

import java.util.List;

/**
 * method_44 moves a cursor; past the last node, method_29301 gives null and method_46 gives true.
 */
public class class_11 {
    private final List<class_9> nodes;
    private final boolean reachesTarget;
    private int current;

    public class_11(List<class_9> nodes, boolean reachesTarget) {
        this.nodes = nodes;
        this.reachesTarget = reachesTarget;
    }

    public class_9 method_45() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }

    public boolean method_21655() { return reachesTarget; }

    public boolean method_46() { return current >= nodes.size(); }

    public class_9 method_29301() { return current < nodes.size() ? nodes.get(current) : null; }

    public void method_44() { current++; }
}

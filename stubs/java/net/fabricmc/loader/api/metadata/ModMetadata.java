// Stand-in for Fabric Loader's ModMetadata: the id and name a fabric.mod.json declares.
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
    String getId();

    String getName();
}

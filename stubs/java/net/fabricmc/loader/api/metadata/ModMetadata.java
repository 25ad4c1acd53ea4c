// Stand-in for Fabric Loader's ModMetadata: the id a fabric.mod.json declares.
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
    String getId();
}

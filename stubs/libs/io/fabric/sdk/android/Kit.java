// Stand-in for Fabric's Kit (not served by any registry): the kind of thing Fabric.Builder.kits takes.
package io.fabric.sdk.android;

/**
 * Fabric's Kit also requires getIdentifier and getVersion.
 */
public abstract class Kit {
}

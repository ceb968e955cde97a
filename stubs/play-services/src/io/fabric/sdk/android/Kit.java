// Stand-in for an outside library that no registry serves here (see README): not the real library.
package io.fabric.sdk.android;

/** A part that Fabric starts. */
public abstract class Kit {
    protected abstract void onStart();
}

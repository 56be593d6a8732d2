// Stand-in for the Fabric SDK class io.fabric.sdk.android.Kit: a kit Fabric.with registers.
package io.fabric.sdk.android;

public abstract class Kit {
}

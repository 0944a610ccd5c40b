// Stands in for Fabric's Kit: a tool started through Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}

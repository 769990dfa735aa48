/*
 * An empty final class that declares no fields or methods.
 */
package fenronor.positioning.internal;

public final class ReservedHolder {
}

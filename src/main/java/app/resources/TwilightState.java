package app.resources;

/**
 * Holder of the twilight state that ResourceAccessor's location constructor starts.
 */
public final class TwilightState {
}

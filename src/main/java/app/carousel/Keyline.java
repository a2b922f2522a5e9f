package app.carousel;

/**
 * One keyline of a carousel, as CarouselDebugDecoration draws it.
 */
public final class Keyline {
}

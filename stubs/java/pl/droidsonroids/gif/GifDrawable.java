package pl.droidsonroids.gif;

/**
 * Stand-in for android-gif-drawable's GifDrawable, which no registry here serves. The app only
 * uses it as a parameter type (BannerLoader.loadGif).
 */
public class GifDrawable {
}

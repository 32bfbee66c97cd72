/*
 * Reuses all of AdMobProvider's behaviour with the same placement and test flag, and differs only
 * in the name it reports.
 */
package app.icons;

/**
 * Second banner provider: the same banner as AdMobProvider, shown under its own name so the
 * configuration can weigh it and the page can fall back to it separately.
 */
public class SecondaryProvider extends AdMobProvider {

    public SecondaryProvider(String placement, boolean testMode) {
        super(placement, testMode);
    }

    @Override
    public String name() {
        return ("secondary");
    }
}

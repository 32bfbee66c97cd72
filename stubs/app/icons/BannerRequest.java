// Stand-in for the banner ad SDK's ad request (no ad SDK is rebuilt here; see README).
package app.icons;

public class BannerRequest {
    private BannerRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public BannerRequest build() {
            return new BannerRequest();
        }
    }
}

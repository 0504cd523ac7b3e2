/*
 * Stand-in for the ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh), which no
 * package registry serves. Only the members the app calls; written for this project.
 */
package uk.co.senab.actionbarpulltorefresh.library;

public final class Options {

    HeaderTransformer headerTransformer;

    public static Builder create() {
        return new Builder();
    }

    public static final class Builder {
        private final Options mOptions = new Options();

        public Builder headerTransformer(HeaderTransformer headerTransformer) {
            mOptions.headerTransformer = headerTransformer;
            return this;
        }

        public Options build() {
            return mOptions;
        }
    }
}

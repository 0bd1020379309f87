/*
 * Stand-in for the support library's RemoteInput (com.android.support:support-compat, an AAR),
 * not part of the product: the builder the code calls, making the framework's
 * android.app.RemoteInput, so the framework reads the typed reply back.
 */
package android.support.v4.app;

public final class RemoteInput {
    final android.app.RemoteInput framework;

    RemoteInput(android.app.RemoteInput framework) {
        this.framework = framework;
    }

    public static final class Builder {
        private final android.app.RemoteInput.Builder framework;

        public Builder(String resultKey) {
            framework = new android.app.RemoteInput.Builder(resultKey);
        }

        public Builder setLabel(CharSequence label) {
            framework.setLabel(label);
            return this;
        }

        public RemoteInput build() {
            return new RemoteInput(framework.build());
        }
    }
}

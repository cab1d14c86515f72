// Stand-in for androidx.emoji's EmojiCompat, which no registry serves: keeps the one instance that
// init() sets up and reports it loaded to the registered callbacks. Text is shown as it is.
package androidx.emoji.text;

import java.util.ArrayList;
import java.util.List;

public class EmojiCompat {
    private static volatile EmojiCompat instance;
    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        instance = new EmojiCompat(config);
        for (InitCallback callback : config.callbacks) callback.onInitialized();
        return instance;
    }

    public static EmojiCompat get() {
        if (instance == null) throw new IllegalStateException("EmojiCompat is not initialized.");
        return instance;
    }

    public CharSequence process(CharSequence text) {
        return text;
    }

    public abstract static class Config {
        final List<InitCallback> callbacks = new ArrayList<>();

        public Config registerInitCallback(InitCallback callback) {
            callbacks.add(callback);
            return this;
        }
    }

    public abstract static class InitCallback {
        public void onInitialized() {
        }

        public void onFailed(Throwable throwable) {
        }
    }
}

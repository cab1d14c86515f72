// Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here: only the members the app calls.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** The stand-in's login answers its callback at once, so no activity result is its own. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}

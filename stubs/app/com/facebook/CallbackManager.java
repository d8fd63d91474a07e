// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the stand-in LoginManager
// answers its callback directly, so no activity result is ever Facebook's.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

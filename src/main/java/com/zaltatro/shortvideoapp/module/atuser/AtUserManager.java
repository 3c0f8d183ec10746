package com.zaltatro.shortvideoapp.module.atuser;

/**
 * Entry to the recently mentioned users under the name the montage comment dialog uses:
 * {@code AtUserManager.Store.getInstance()} is the
 * {@link com.zaltatro.shortvideoapp.module.atuser.manager.AtUserManager}.
 */
public final class AtUserManager {

    private AtUserManager() {
    }

    public static final class Store {
        private Store() {
        }

        public static com.zaltatro.shortvideoapp.module.atuser.manager.AtUserManager getInstance() {
            return com.zaltatro.shortvideoapp.module.atuser.manager.AtUserManager.getInstance();
        }
    }
}

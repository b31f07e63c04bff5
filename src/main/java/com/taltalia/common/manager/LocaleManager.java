/*
 * Singleton that stores the adm flag and an InfoProvider passed to init. The provider supplies its
 * text only when get is called.
 */
package com.taltalia.common.manager;

/**
 * Keeps the debug flag and the build information that the common library shows.
 */
public class LocaleManager {
    private static final LocaleManager INSTANCE = new LocaleManager();
    private boolean adm;
    private InfoProvider infoProvider;

    public interface InfoProvider {
        String get();
    }

    public static LocaleManager getInstance() {
        return INSTANCE;
    }

    public void init(boolean adm, InfoProvider infoProvider) {
        this.adm = adm;
        this.infoProvider = infoProvider;
    }
}

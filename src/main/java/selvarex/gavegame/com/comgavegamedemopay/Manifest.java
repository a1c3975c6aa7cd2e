/*
 * Exposes one custom permission name as a string constant, nested like Android's
 * Manifest.permission.
 */
package selvarex.gavegame.com.comgavegamedemopay;

/**
 * Class containing JPush's runtime permissions
 */
public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "example.demoapp.permission.JPUSH_MESSAGE";
    }

}

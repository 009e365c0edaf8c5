/*
 * Declares the app's custom permission name as a string constant, nested under a class named
 * permission.
 */
package a.notepadpasswordnew;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "a.notepadpasswordnew.permission.C2D_MESSAGE";
    }
}

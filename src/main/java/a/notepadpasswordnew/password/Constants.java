/*
 * String constants visible only to classes inside the password package.
 */
package a.notepadpasswordnew.password;

class Constants {
    static final String CLOSED_BANNER = "closed_banner";
    static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    static final String PASSWORD = "password";
}

/*
 * Maps server error codes to English messages for the user, ignoring case and surrounding
 * whitespace, and falls back to a general failure message.
 */
package com.galritec.confesster.manager;

public class ErrorManager {

    public static String getRegistrationErrorMessage(String error) {
        // A null error throws a NullPointerException; " ERROR_MAIL_TAKEN " matches after
        // normalising.
        String err =  error.toLowerCase().trim();
        if (err.equals("error_mail_taken")) {
            return "Email is already in use";
        } else if (err.equals("error_user_taken")) {
            return "This user already exist";
        } else {
            return "Registration Failed";
        }
    }

    public static String getLoginErrorMessage(String error) {
        String err = error.toLowerCase().trim();
        if (err.equals("error_incorrect")) {
            return "Username or password is incorrect";
        } else {
            return "Login Failed";
        }
    }
}

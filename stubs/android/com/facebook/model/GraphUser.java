// Stand-in for the Facebook SDK 3.x GraphUser: a user as the Graph API gives it.
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getName();

    /** MM/dd/yyyy. */
    String getBirthday();

    /** Any field by its Graph name, e.g. "email", "gender"; null when absent. */
    Object getProperty(String propertyName);
}

// Stand-in for the Facebook SDK 3.x TokenCachingStrategy, only as a parameter type: the stand-in
// Session always caches its token in the app's shared preferences.
package com.facebook;

public abstract class TokenCachingStrategy {
}

// Stand-in for Picasso's NetworkPolicy (see Picasso.java); the stand-in caches nothing.
package com.squareup.picasso;

public enum NetworkPolicy { NO_CACHE, NO_STORE, OFFLINE }

// Stand-in for Picasso's Callback (see Picasso.java).
package com.squareup.picasso;

public interface Callback {
    void onSuccess();

    void onError(Exception e);
}

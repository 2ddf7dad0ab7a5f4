// Stand-in for the Facebook SDK's result callback, under the shrunk name the code imports.
package com.facebook;

public interface o_2<T> {
    void onSuccess(T result);

    void onCancel();

    /** The request failed. */
    void a(s_2 error);
}

/*
 * A view that can only be told that something failed, with no details.
 */
package com.gallelio.ui.base;

public interface BaseMvpView {
    void onError();
}

/*
 * Callbacks through which a login request reports progress, failures and results. An implementer
 * must define every method except validateloginMultiDNS, whose default body does nothing.
 */
package com.zaldevo.simplestreamingtvboxapp.interfaces;

import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallback;
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallbackOneStream;
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallbackOneStreamAuthToken;

import java.util.ArrayList;

/**
 * Answers of presenter.LoginPresenter. Plain Java so that implementers may declare the server
 * lists as either ArrayList<String>? or ArrayList<String?>?.
 */
public interface LoginInterface {
    void atStart();

    void onFinish();

    void onFailed(String message);

    void stopLoader(String message);

    void stopLoaderMultiDNS(ArrayList<String> dns, String message);

    void magFailedtoLogin(String message);

    void magFailedtoLoginMultiDNS(ArrayList<String> dns, String message);

    void reValidateLogin(LoginCallback callback, String url, int position, ArrayList<String> dns);

    void validateLogin(LoginCallback callback, String tag);

    void validateLoginActivation(String result, String message);

    void validateLoginActivationFailed(String message);

    void validateLoginOneStreamAPI(LoginCallbackOneStream callback);

    void validateOneStreamAuthTokenSuccess(LoginCallbackOneStreamAuthToken callback);

    void validateOneStreamAuthTokenFailed(String message);

    /**
     * Overload of the failure callback above that also hands back the server list.
     */
    void validateOneStreamAuthTokenFailed(String message, ArrayList<String> servers);

    /**
     * Implementers that never deal with several DNS servers need not override this.
     */
    default void validateloginMultiDNS(LoginCallback callback, String tag, ArrayList<String> servers) {
    }
}

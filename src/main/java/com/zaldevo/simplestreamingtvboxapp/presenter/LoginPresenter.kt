package com.zaldevo.simplestreamingtvboxapp.presenter

import android.content.Context
import com.zaldevo.simplestreamingtvboxapp.interfaces.LoginInterface
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst

/**
 * Logs in to the playlist server stored under `LOGIN_PREF_SERVER_URL_MAG`. Each method calls
 * [LoginInterface.atStart] first and answers on the main looper; a failure calls
 * [LoginInterface.onFinish] and then the method's failure callback.
 */
class LoginPresenter(private val view: LoginInterface, private val context: Context) {

    fun validateLogin(username: String?, password: String?) {
        view.atStart()
        PlaylistServer.enqueue(
            context,
            { it.login(username, password) },
            { view.validateLogin(it, AppConst.VALIDATE_LOGIN) },
            {
                view.onFinish()
                view.magFailedtoLogin(it)
            }
        )
    }

    /**
     * [servers] are the fallback servers still to try; the same list goes back to the view, which
     * shortens it and retries.
     */
    @Suppress("UNCHECKED_CAST")
    fun validateLoginMultiDns(username: String?, password: String?, servers: ArrayList<out String?>?) {
        view.atStart()
        PlaylistServer.enqueue(
            context,
            { it.login(username, password) },
            { view.validateloginMultiDNS(it, AppConst.VALIDATE_LOGIN, servers as ArrayList<String>?) },
            {
                view.onFinish()
                view.magFailedtoLoginMultiDNS(servers as ArrayList<String>?, it)
            }
        )
    }

    fun validateAndGetAuthTokenOneStream(username: String?, password: String?) {
        view.atStart()
        PlaylistServer.enqueue(
            context,
            { it.oneStreamToken(username, password) },
            { view.validateOneStreamAuthTokenSuccess(it) },
            {
                view.onFinish()
                view.validateOneStreamAuthTokenFailed(it)
            }
        )
    }

    /** As the two-argument form; a failure hands [servers] back for the next try. */
    @Suppress("UNCHECKED_CAST")
    fun validateAndGetAuthTokenOneStream(
        username: String?,
        password: String?,
        servers: ArrayList<out String?>?
    ) {
        view.atStart()
        PlaylistServer.enqueue(
            context,
            { it.oneStreamToken(username, password) },
            { view.validateOneStreamAuthTokenSuccess(it) },
            {
                view.onFinish()
                view.validateOneStreamAuthTokenFailed(it, servers as ArrayList<String>?)
            }
        )
    }

    fun validateLoginOneStream(token: String?) {
        view.atStart()
        PlaylistServer.enqueue(
            context,
            { it.oneStreamLogin("Bearer $token") },
            { view.validateLoginOneStreamAPI(it) },
            {
                view.onFinish()
                view.onFailed(it)
            }
        )
    }
}

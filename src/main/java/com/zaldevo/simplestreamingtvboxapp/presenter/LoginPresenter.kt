package com.zaldevo.simplestreamingtvboxapp.presenter

import android.content.Context
import com.zaldevo.simplestreamingtvboxapp.interfaces.LoginInterface
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import retrofit2.Call

/**
 * Logs in to the playlist server stored under `LOGIN_PREF_SERVER_URL_MAG`. Each method calls
 * [LoginInterface.atStart] first and answers on the main looper; a failure calls
 * [LoginInterface.onFinish] and then the method's failure callback.
 */
class LoginPresenter(private val view: LoginInterface, private val context: Context) {

    private fun <T> send(request: (PlaylistApi) -> Call<T>, onSuccess: (T) -> Unit, onFailure: (String) -> Unit) {
        view.atStart()
        PlaylistServer.enqueue(context, request, onSuccess) {
            view.onFinish()
            onFailure(it)
        }
    }

    fun validateLogin(username: String?, password: String?) =
        send({ it.login(username, password) }, { view.validateLogin(it, AppConst.VALIDATE_LOGIN) }, view::magFailedtoLogin)

    /**
     * [servers] are the fallback servers still to try; the same list goes back to the view, which
     * shortens it and retries.
     */
    @Suppress("UNCHECKED_CAST")
    fun validateLoginMultiDns(username: String?, password: String?, servers: ArrayList<out String?>?) = send(
        { it.login(username, password) },
        { view.validateloginMultiDNS(it, AppConst.VALIDATE_LOGIN, servers as ArrayList<String>?) },
        { view.magFailedtoLoginMultiDNS(servers as ArrayList<String>?, it) }
    )

    fun validateAndGetAuthTokenOneStream(username: String?, password: String?) =
        send({ it.oneStreamToken(username, password) }, view::validateOneStreamAuthTokenSuccess, view::validateOneStreamAuthTokenFailed)

    /** As the two-argument form; a failure hands [servers] back for the next try. */
    @Suppress("UNCHECKED_CAST")
    fun validateAndGetAuthTokenOneStream(username: String?, password: String?, servers: ArrayList<out String?>?) = send(
        { it.oneStreamToken(username, password) },
        view::validateOneStreamAuthTokenSuccess,
        { view.validateOneStreamAuthTokenFailed(it, servers as ArrayList<String>?) }
    )

    fun validateLoginOneStream(token: String?) =
        send({ it.oneStreamLogin("Bearer $token") }, view::validateLoginOneStreamAPI, view::onFailed)
}

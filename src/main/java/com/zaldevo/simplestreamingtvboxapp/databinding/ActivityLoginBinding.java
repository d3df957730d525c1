/*
 * Gives typed access to the playlist login form: four text fields, the add button and a progress
 * bar. inflate creates the layout, attaches it to a parent by hand when asked, and passes the root
 * to bind. bind looks up the six views by id in declaration order and throws at the first absent
 * one, naming its resource. The root must be a ScrollView.
 */
package com.zaldevo.simplestreamingtvboxapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.zaldevo.simplestreamingtvboxapp.R;

/** Binding of {@code activity_login.xml}, written by hand in the shape of a generated one. */
public final class ActivityLoginBinding {
    /**
     * Exposed only as a plain View through getRoot.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final EditText etPlaylistName;

    @NonNull
    public final EditText etUsername;

    @NonNull
    public final EditText etPassword;

    @NonNull
    public final EditText etServerUrl;

    @NonNull
    public final Button btAddPlaylist;

    @NonNull
    public final ProgressBar pbLogin;

    /**
     * Only bind calls this, and only after every lookup has succeeded.
     */
    private ActivityLoginBinding(
            @NonNull ScrollView rootView,
            @NonNull EditText etPlaylistName,
            @NonNull EditText etUsername,
            @NonNull EditText etPassword,
            @NonNull EditText etServerUrl,
            @NonNull Button btAddPlaylist,
            @NonNull ProgressBar pbLogin) {
        this.rootView = rootView;
        this.etPlaylistName = etPlaylistName;
        this.etUsername = etUsername;
        this.etPassword = etPassword;
        this.etServerUrl = etServerUrl;
        this.btAddPlaylist = btAddPlaylist;
        this.pbLogin = pbLogin;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the inflater's return value as the layout root. addView then
        // attaches it, which needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLoginBinding bind(@NonNull View rootView) {
        // Records the id under lookup so the code after the labeled block can name it.
        int id;
        missingId:
        {
            // If several ids are absent, only the first in this order is reported; et_username,
            // for example, is named before pb_login.
            id = R.id.et_playlist_name;
            EditText etPlaylistName = rootView.findViewById(id);
            if (etPlaylistName == null) {
                break missingId;
            }

            id = R.id.et_username;
            EditText etUsername = rootView.findViewById(id);
            if (etUsername == null) {
                break missingId;
            }

            id = R.id.et_password;
            EditText etPassword = rootView.findViewById(id);
            if (etPassword == null) {
                break missingId;
            }

            id = R.id.et_server_url;
            EditText etServerUrl = rootView.findViewById(id);
            if (etServerUrl == null) {
                break missingId;
            }

            id = R.id.bt_add_playlist;
            Button btAddPlaylist = rootView.findViewById(id);
            if (btAddPlaylist == null) {
                break missingId;
            }

            id = R.id.pb_login;
            ProgressBar pbLogin = rootView.findViewById(id);
            if (pbLogin == null) {
                break missingId;
            }

            // A root of another type fails this cast with a ClassCastException, even though all
            // children were found.
            return new ActivityLoginBinding((ScrollView) rootView, etPlaylistName, etUsername, etPassword, etServerUrl, btAddPlaylist, pbLogin);
        }
        // The message carries the full resource name, such as a value ending in
        // ":id/bt_add_playlist".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

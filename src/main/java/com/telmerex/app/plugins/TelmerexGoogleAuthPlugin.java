/*
 * Runs Google sign-in for the web layer. signIn builds sign-in options from the configured
 * clientId, asking for an ID token, an offline server auth code and the profile and email scopes,
 * plus calendar when the caller asks, and then launches the sign-in activity. The result arrives
 * in signInResult, which reads the account, packs its tokens and profile fields into the JS
 * response and signs the client out again. signIn must run before signInResult or signOut can use
 * the client, because only signIn creates it.
 */
package com.telmerex.app.plugins;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Capacitor plugin exposed to JavaScript as "TelmerexGoogleAuth"; signIn resolves with the account
 * fields, and signOut clears the cached account.
 */
@CapacitorPlugin(name = "TelmerexGoogleAuth")
public class TelmerexGoogleAuthPlugin extends Plugin {

  private GoogleSignInClient googleSignInClient;

  @PluginMethod
  public void signIn(final PluginCall call) {
    // Keeps the call alive after this method returns, since it is resolved or rejected later from
    // the activity callback.
    bridge.saveCall(call);
    String clientId = getConfig().getString("clientId");
    GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions
      .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
      .requestIdToken(clientId);

    var gso = gsoBuilder.requestServerAuthCode(clientId, true);
    var scopesList = new ArrayList<>(Arrays.asList("profile", "email"));
    // Boolean.TRUE.equals turns a missing or null option into false instead of throwing on
    // unboxing.
    var requestCalendarPermission = Boolean.TRUE.equals(call.getBoolean("requestCalendarPermission", false));
    if (requestCalendarPermission) {
      scopesList.add("https://www.googleapis.com/auth/calendar");
    }

    // requestScopes takes one Scope plus varargs, so the first entry goes on its own and the rest
    // fill an array one shorter. Without calendar that is profile plus a one-element array holding
    // email; with calendar the array has two elements.
    var scopes = new Scope[scopesList.size() - 1];
    var firstScope = new Scope(scopesList.get(0));
    for (int i = 1; i < scopesList.size(); i++) {
      scopes[i - 1] = new Scope(scopesList.get(i));
    }

    gso.requestScopes(firstScope, scopes);

    // Rebuilt on every signIn so the options match this call's calendar choice; signInResult and
    // signOut use this same client.
    googleSignInClient = GoogleSignIn.getClient(this.getContext(), gso.build());

    Intent signInIntent = googleSignInClient.getSignInIntent();
    Sentry.addBreadcrumb("starting GoogleAuth signInIntent");
    // The callback name must match the signInResult method annotated with ActivityCallback.
    startActivityForResult(call, signInIntent, "signInResult");
  }

  @ActivityCallback
  protected void signInResult(PluginCall call, ActivityResult result) {
    // Nothing to resolve when no saved call comes back with the result.
    if (call == null) {
      return;
    }

    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
    try {
      // Throws ApiException when sign-in fails or is cancelled, which sends control to the reject
      // branch.
      GoogleSignInAccount account = task.getResult(ApiException.class);
      JSObject authentication = new JSObject();
      authentication.put("idToken", account.getIdToken());

      JSObject response = new JSObject();
      response.put("serverAuthCode", account.getServerAuthCode());
      response.put("idToken", account.getIdToken());
      response.put("authentication", authentication);
      response.put("displayName", account.getDisplayName());
      response.put("email", account.getEmail());
      response.put("familyName", account.getFamilyName());
      response.put("givenName", account.getGivenName());
      response.put("id", account.getId());
      response.put("imageUrl", account.getPhotoUrl());
      response.put("scope", account.getGrantedScopes());
      // Signs out right after reading the account, so the client does not stay signed in between
      // signIn calls.
      googleSignInClient.signOut();
      call.resolve(response);
    } catch (ApiException e) {
      var message = "Google sign in on Android failed.\nError message: " + e.getMessage();
      message += "\nStack trace: " + Arrays.toString(e.getStackTrace());
      call.reject(message, e);
    }
  }

  @PluginMethod
  public void signOut(final PluginCall call) {
    // Null until signIn has run; signing out is then skipped, but the call still resolves.
    if (googleSignInClient != null) {
      googleSignInClient.signOut();
    }
    call.resolve();
  }
}

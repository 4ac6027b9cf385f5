package com.telmerex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Stand-in for Google's sign-in service, the account picker behind
 * GoogleSignInClient.getSignInIntent(), which cannot run here. It answers the sign-in activity that
 * the app started, as the service would: with the account that the caller chooses, or a cancel,
 * built with play-services-auth's own classes.
 */
public final class GoogleSignInService {
  private GoogleSignInService() {}

  /** The options that the app asked the service for in the sign-in intent it started last. */
  public static GoogleSignInOptions requested(Activity activity) {
    Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
    SignInConfiguration config = intent.getBundleExtra("config").getParcelable("config");
    return config.zba();
  }

  /** An account as the service gives it, in play-services-auth's own JSON form. */
  public static GoogleSignInAccount account(String id, String email, String givenName, String familyName,
      String displayName, String photoUrl, String idToken, String serverAuthCode, String... scopes) throws JSONException {
    return GoogleSignInAccount.zab(new JSONObject()
        .put("id", id).put("email", email).put("givenName", givenName).put("familyName", familyName)
        .put("displayName", displayName).put("photoUrl", photoUrl).put("tokenId", idToken)
        .put("serverAuthCode", serverAuthCode).put("obfuscatedIdentifier", id)
        .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
        .put("grantedScopes", new JSONArray(Arrays.asList(scopes))).toString());
  }

  /** The user chose this account. */
  public static void signIn(Activity activity, GoogleSignInAccount account) {
    answer(activity, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
  }

  /** The user backed out of the account picker. */
  public static void cancel(Activity activity) {
    answer(activity, Activity.RESULT_CANCELED,
        new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
  }

  private static void answer(Activity activity, int resultCode, Intent data) {
    var started = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(started.intent, resultCode, data);
  }
}

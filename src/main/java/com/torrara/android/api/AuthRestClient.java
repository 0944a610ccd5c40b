/*
 * Sends the app's REST calls through two Retrofit service proxies that share one OkHttp client and
 * one request interceptor, and keeps the login session alive between calls. Most public methods
 * hand off to an overload that takes a retry counter starting at 0. A RetrofitError thrown by the
 * call is stored in lastError, logged and retried by recursion, and past MAX_RETRIES the method
 * reports the error through toastNetworkFailed and gives up. Login responses go through
 * storeCookie, which saves the session cookie and auth token in preferences; the interceptor reads
 * them back into the Cookie header of every later request. When getMyProfile finds the session no
 * longer authenticated, restoreSession logs in again with the stored token and then reruns the
 * queued requests. afterInject builds the clients once, and ensureCorrectEndpoint rebuilds them
 * whenever the language-dependent root URL changes.
 */
package com.torrara.android.api;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.facebook.Session;
import com.torrara.android.R;
import com.torrara.android.api.response.BaseLoginResponse;
import com.torrara.android.api.response.ChatResponse;
import com.torrara.android.api.response.ContactsResponse;
import com.torrara.android.api.response.GCMRegisterResponse;
import com.torrara.android.api.response.GenericResponse;
import com.torrara.android.api.response.GuessWhoChoiceResponse;
import com.torrara.android.api.response.GuessWhoCountResponse;
import com.torrara.android.api.response.GuessWhoResponse;
import com.torrara.android.api.response.GuessYesNoPoolResponse;
import com.torrara.android.api.response.LoginResponse;
import com.torrara.android.api.response.NewMessagesCountResponse;
import com.torrara.android.api.response.NotificationsResponse;
import com.torrara.android.api.response.PasswordResponse;
import com.torrara.android.api.response.PickupLineResponse;
import com.torrara.android.api.response.ProfileResponse;
import com.torrara.android.api.response.RegisterResponse;
import com.torrara.android.api.response.SendMessageResponse;
import com.torrara.android.api.response.TokenResponse;
import com.torrara.android.api.response.TownSearchResponse;
import com.torrara.android.api.response.UpdateResponse;
import com.torrara.android.api.response.VIPPurchaseResponse;
import com.torrara.android.api.response.ValidateMessageResponse;
import com.torrara.android.api.retrofit.JacksonConverter;
import com.torrara.android.api.retrofit.RestCallback;
import com.torrara.android.api.retrofit.RetrofitRestService;
import com.torrara.android.app.TorraraApplication;
import com.torrara.android.app.models.EditField;
import com.torrara.android.events.LogOutEvent;
import com.torrara.android.events.NoNetworkConnectionEvent;
import com.torrara.android.events.OttoBus;
import com.torrara.android.storage.Preferences_;
import com.torrara.android.util.LanguageHelper;
import com.torrara.android.util.Ln;
import com.torrara.android.util.Utils;
import com.squareup.okhttp.OkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.map.ObjectMapper;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

@EBean(scope = EBean.Scope.Singleton)
public class AuthRestClient {

	private static final boolean DEBUG = false;
    static final String RETROFIT_ERROR = "RETROFIT_ERROR";
	static final String RETROFIT = "RETROFIT";
	static final String TAG = "TorraraAPI";
	/**
	 * Cookie name used twice: parseCookie reads it from Set-Cookie in login responses, and the
	 * interceptor writes it back as "session=<value>;".
	 */
	private static final String SESSION = "session";
	/**
	 * The counter may take the values 0, 1 and 2, so a request is tried at most three times; the
	 * call with counter 3 only reports the failure.
	 */
	private static final int MAX_RETRIES = 2;

	/**
	 * Application context, used for the connectivity check, package info, root URL lookup and
	 * toasts.
	 */
	@App
	TorraraApplication app;

	/**
	 * Bus that carries LogOutEvent and NoNetworkConnectionEvent to whoever listens on the UI side.
	 */
	@Bean
	OttoBus bus;

	/**
	 * Holds authCookieValue and authToken, written by storeCookie, plus userId and languageCode;
	 * the interceptor, buildClient and restoreSession all read from it.
	 */
	@Pref
	Preferences_ mPreferences;

	/**
	 * Set from the Set-Cookie of each successful getChatThread response and added to every later
	 * request. It becomes "" when that response had no such cookie, and the interceptor then still
	 * appends "__uqthread=" with an empty value.
	 */
	protected String uqThreadCookie;

	/**
	 * Proxy for the language-dependent host; all calls except the VIP purchase use it.
	 */
	private RetrofitRestService mRestClient;
	private RetrofitRestService mRestHttpsClient;

	/**
	 * Root URL the current proxies were built for; ensureCorrectEndpoint compares against it to
	 * decide whether to rebuild.
	 */
	private String mRootUrl;

	/**
	 * Most recent error from any call. One field is shared by all methods, so toastNetworkFailed
	 * reports whatever failed last, and the field is never cleared after a report.
	 */
	private RetrofitError lastError = null;

	/**
	 * True from the moment restoreSession sends loginWithToken until its callback finishes; while
	 * it is set, new restore requests only join mRestoreWaiting.
	 */
	private boolean mSessionRestoreInProgress;

	/**
	 * Callers of the pending restore, the one that started it first; they all get its outcome.
	 */
	private final ArrayList<SessionRestoreCallback> mRestoreWaiting = new ArrayList<SessionRestoreCallback>();

	/**
	 * Runs for every request of both proxies, so the headers and cookies here reach both hosts.
	 */
	RequestInterceptor requestInterceptor = new RequestInterceptor() {

		@Override
		public void intercept(RequestFacade request) {
			// Being offline only posts an event; the request is still built and sent, and its
			// failure reaches the normal retry path.
			if (!Utils.isOnline(app))
			    sendNoConnectionEvent();
			request.addHeader("Referer", "com.torrara.android");
			request.addHeader("Accept-Encoding", "gzip");
			request.addHeader("X-Requested-With-Mobile-App", "android");
			// If the package lookup fails, the request simply goes out without X-App-Version.
			try {
				String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
				request.addHeader("X-App-Version", version);
			} catch (PackageManager.NameNotFoundException e) {
			}

			// Builds the Cookie value from two optional parts. For example, stored value "abc" and
			// uqThreadCookie "xyz" give "session=abc;__uqthread=xyz". With neither part present,
			// the header is still added with an empty value.
			StringBuilder cookieBuilder = new StringBuilder();
			if (mPreferences.authCookieValue().get() != null && !mPreferences.authCookieValue().get().isEmpty()) {
				cookieBuilder.append(SESSION + "=" + mPreferences.authCookieValue().get() + ";");
			}
			if (uqThreadCookie != null)
			    cookieBuilder.append("__uqthread=" + uqThreadCookie);
			request.addHeader("Cookie", cookieBuilder.toString());
		}
	};

	@AfterInject
	void afterInject() {
		// Disable HTTP KeepAlive
		System.setProperty("http.keepAlive", "false");
		// The keep-alive property is set first, for the whole process, so that it is already in
		// place when the clients are built.
		buildClient();
	}

    /**
     * Cheap check to call before requests after a language change: it rebuilds both proxies only
     * when the computed root URL differs from mRootUrl.
     */
    public void ensureCorrectEndpoint()
    {
        final String rootUrl = LanguageHelper.getRootUrl(app, mPreferences.languageCode().get());
        if (!rootUrl.equals(mRootUrl))
            buildClient();
    }

	/**
	 * Replaces both proxies. They share one converter, one interceptor and one OkHttpClient, so
	 * settings on that client, such as the 5-second connect timeout, apply to both hosts.
	 */
	private void buildClient() {
		JacksonConverter converter = new JacksonConverter(new ObjectMapper());

	    mRootUrl = LanguageHelper.getRootUrl(app, mPreferences.languageCode().get());
	    // The root URL from LanguageHelper has no scheme, so https is prepended here; mRootUrl
	    // keeps the bare value for the later comparison.
	    String baseUrl = "https://" + mRootUrl;
	    String baseUrlHttps = "https://www.datingapp.example";
	    // A server named by this property takes the place of both hosts.
	    String server = System.getProperty("torrara.server");
	    if (server != null) {
	        // The property value is used as the full endpoint, scheme included, for both proxies.
	        baseUrl = server;
	        baseUrlHttps = server;
	    }

	    OkHttpClient okHttpClient = new OkHttpClient();
	    okHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);

    	RestAdapter.Builder builder = new RestAdapter.Builder()
        .setConverter(converter)
        .setRequestInterceptor(requestInterceptor)
        .setClient(new OkClient(okHttpClient))
        .setEndpoint(baseUrl);

	    RestAdapter restAdapter = builder.build();
	    mRestClient = restAdapter.create(RetrofitRestService.class);


        RestAdapter.Builder httpsBuilder = new RestAdapter.Builder()
        .setConverter(converter)
        .setRequestInterceptor(requestInterceptor)
        .setClient(new OkClient(okHttpClient))
        .setEndpoint(baseUrlHttps);

        RestAdapter restHttpsAdapter = httpsBuilder.build();
        mRestHttpsClient = restHttpsAdapter.create(RetrofitRestService.class);

	}

	/**
	 * Entry point with a fresh retry count of 0.
	 */
	public void loginWithTorrara(final String email, final String password, final Callback<LoginResponse> callback)
	{
	    loginWithTorrara(email, password, callback, 0);
	}

    /**
     * Async call: success and failure arrive on the callback, and only an error thrown while the
     * request is being queued reaches the catch and is retried. At retries 3 the caller's callback
     * is never called; only the failure toast appears.
     */
    public void loginWithTorrara(final String email, final String password, final Callback<LoginResponse> callback, final int retries)
    {
        if (retries > MAX_RETRIES)
            toastNetworkFailed();
        else
        {
            try
            {
                mRestClient.loginWithTorrara(email, password, new Callback<LoginResponse>()
                {
                    @Override
                    public void success(LoginResponse res, Response response)
                    {
                        // The cookie and token are stored before the caller is told, so any
                        // request the caller makes from its success handler already carries the
                        // new session.
                        storeCookie(res, response);
                        callback.success(res, response);
                    }

                    @Override
                    public void failure(RetrofitError error)
                    {
                        // Asynchronous failures are recorded for a later report and passed on
                        // without any retry.
                        lastError = error;
                        callback.failure(error);
                    }
                });
            } catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "loginWithTorrara, retry : " + retries, e);
                loginWithTorrara(email, password, callback, retries+1);
            }
        }
    }

    /**
     * Same retry and cookie handling as loginWithTorrara, with a Facebook token in place of email
     * and password.
     */
    public void loginWithFacebook(final String fbToken, final Callback<LoginResponse> callback)
    {
        loginWithFacebook(fbToken, callback, 0);
    }


    /**
     * Retry recursion as in loginWithTorrara; only a thrown RetrofitError advances the counter.
     */
    public void loginWithFacebook(final String fbToken, final Callback<LoginResponse> callback, final int retries)
    {
        if (retries > MAX_RETRIES)
            toastNetworkFailed();
        else
        {
            try
            {
                mRestClient.loginWithFacebook(fbToken, new Callback<LoginResponse>()
                {
                    @Override
                    public void success(LoginResponse res, Response response)
                    {
                        storeCookie(res, response);
                        callback.success(res, response);
                    }

                    @Override
                    public void failure(RetrofitError error)
                    {
                        lastError = error;
                        callback.failure(error);
                    }
                });
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "loginWithFacebook, retry : " + retries, e);
                loginWithFacebook(fbToken, callback, retries+1);
            }
        }
    }

    /**
     * Same pattern as the other logins; the Vk token and the email go to the server together.
     */
    public void loginWithVk(final String VkToken, final String email, final Callback<LoginResponse> callback)
    {
        loginWithVk(VkToken, email, callback, 0);
    }

    /**
     * Retry recursion as in the other logins; on success the session cookie is stored before the
     * caller's callback runs.
     */
    public void loginWithVk(final String VkToken, final String email, final Callback<LoginResponse> callback, final int retries)
    {
        if (retries > MAX_RETRIES)
            toastNetworkFailed();
        else
        {
            try
            {
                mRestClient.loginWithVk(VkToken, email, new Callback<LoginResponse>()
                {
                    @Override
                    public void success(LoginResponse res, Response response)
                    {
                        storeCookie(res, response);
                        callback.success(res, response);
                    }

                    @Override
                    public void failure(RetrofitError error)
                    {
                        lastError = error;
                        callback.failure(error);
                    }
                });
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "loginWithVk, retry : " + retries, e);
                loginWithVk(VkToken, email, callback, retries+1);
            }
        }
    }

    /**
     * Fire-and-forget: no callback and no result. Failures past the retry limit only produce the
     * toast.
     */
    public void connectAccounts(final String facebookToken)
    {
        connectAccounts(facebookToken, 0);
    }

	/**
	 * Synchronous call whose result is discarded; it runs on the calling thread.
	 */
	private void connectAccounts(final String facebookToken, final int retries) {
        if (retries > MAX_RETRIES)
            toastNetworkFailed();
        else
        {
            try
            {
                mRestClient.sendConnectAccounts(facebookToken);
            } catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "connectAccounts, retry : " + retries, e);
                connectAccounts(facebookToken, retries+1);
            }
        }
	}

    /**
     * Registration takes its fields as a name-to-value map that is sent unchanged on every
     * attempt.
     */
    public void createAccount(final Map<String, String> parts, final RestCallback<RegisterResponse> callback)
    {
        createAccount(parts, callback, 0);
    }

	public void createAccount(final Map<String, String> parts, final RestCallback<RegisterResponse> callback, final int retries) {
        if (retries > MAX_RETRIES)
            toastNetworkFailed();
        else
        {
            try
            {
                mRestClient.createAccount(parts, new RestCallback<RegisterResponse>() {

                    @Override
                    public void success(RegisterResponse res, Response response) {
                          // A session is stored only for a non-null response with success and no
                          // UI errors. The caller's callback gets every response, null included,
                          // so it has to check validation errors itself.
                          if (res != null && res.success() && !res.hasUIErrors()) {
                              storeCookie(res, response);
                          }
                          callback.success(res, response);
                    }

                });
            } catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "createAccount, retry : " + retries, e);
                createAccount(parts, callback, retries+1);
            }
        }
	}

    /**
     * Starts the profile fetch with a fresh retry count.
     */
    public void getMyProfile(final RestCallback<ProfileResponse> callback)
    {
        getMyProfile(callback, 0);
    }

	public void getMyProfile(final RestCallback<ProfileResponse> callback, final int retries) {
        if (retries > MAX_RETRIES)
            toastNetworkFailed();
        else
        {
            try {
                // A non-null response has three outcomes: banned, authenticated, or neither. A
                // null response is treated like "not authenticated" and goes to session restore.
                mRestClient.getMyProfile(new RestCallback<ProfileResponse>() {
                    @Override
                    public void success(ProfileResponse res, Response response) {
                        if (res != null && res.isBanned()) {
                            // For a banned account the caller's callback is never called; the user
                            // gets a toast and a LogOutEvent instead.
                            toastProfileBanned();
                            postLogOut();
                        } else if (res != null && res.isAuthenticated()) {
                            callback.success(res, response);
                        } else {
                            // The request is parked until the token login finishes. onRetry calls
                            // the public overload, so the retried fetch starts again from retry
                            // count 0.
                            restoreSession(new SessionRestoreCallback() {

                                @Override
                                public void onFailedToRestore() {
                                    postLogOut();
                                }

                                @Override
                                public void onRetry() {
                                    getMyProfile(callback);
                                }
                            });
                        }
                    }

                });
            } catch (RetrofitError e) {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "getMyProfile, retry : " + retries, e);
                getMyProfile(callback, retries+1);
            }
        }
	}

	/**
	 * Synchronous: the request runs on the calling thread, and the method returns null after three
	 * thrown failures.
	 */
	public UpdateResponse updateAccount(Map<String, String> parts)
    {
        return updateAccount(parts, 0);
    }

    /**
     * Returns the server's UpdateResponse; the parts map is reused unchanged on each retry.
     */
    private UpdateResponse updateAccount(Map<String, String> parts, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try {
                return mRestClient.updateAccount(parts);
            } catch (RetrofitError e) {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "updateAccount, retry : " + retries, e);
                return updateAccount(parts, retries+1);
            }
        }
    }

    public ProfileResponse getProfile(final String id)
    {
        return getProfile(id, 0);
    }

    /**
     * Synchronous profile lookup by id; null once the retries run out.
     */
    private ProfileResponse getProfile(final String id, final int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.getProfile(id);
            } catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "getProfile, retry : " + retries, e);
                return getProfile(id, retries+1);
            }
        }
    }

    public UpdateResponse uploadPhoto(TypedFile typedFile)
    {
        return uploadPhoto(typedFile, 0);
    }

    /**
     * The same TypedFile is sent again on each retry.
     */
    private UpdateResponse uploadPhoto(TypedFile typedFile, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.uploadPhoto(typedFile);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "uploadPhoto, retry : " + retries, e);
                return uploadPhoto(typedFile, retries+1);
            }
        }
    }

    public UpdateResponse uploadFbPhoto(final String id)
    {
        return uploadFbPhoto(id, 0);
    }

    /**
     * The Facebook access token is read from the active Facebook session on each attempt and sent
     * along with the photo id.
     */
    private UpdateResponse uploadFbPhoto(String id, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                Session fbSession = Session.getActiveSession();
                return mRestClient.uploadFbPhoto(id, fbSession.getAccessToken());
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "uploadPhoto, retry : " + retries, e);
                return uploadFbPhoto(id, retries+1);
            }
        }
    }

    public ContactsResponse getContacts(String term)
    {
        return getContacts(term, 0);
    }

    /**
     * A non-null term runs a search; null loads the unfiltered contact list. Either way the result
     * is null after three thrown failures.
     */
    private ContactsResponse getContacts(String term, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return (term != null) ? mRestClient.searchContacts(term) : mRestClient.getContacts();
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "getContacts, retry : " + retries, e);
                return getContacts(term, retries+1);
            }
        }
    }

    /**
     * The int overload wins over the String one for an int argument, so getContacts(20) pages by
     * offset, while getContacts((String) null) loads the full list.
     */
    public ContactsResponse getContacts(final int offset)
    {
        return getContacts(offset, 0);
    }

    /**
     * Paged contact list starting at offset; retried with the same offset.
     */
    private ContactsResponse getContacts(final int offset, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.getContacts(offset);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "getContacts, retry : " + retries, e);
                return getContacts(offset, retries+1);
            }
        }
    }

    public void getChatThread(final String id, final int offset, final RestCallback<ChatResponse> callback)
    {
        getChatThread(id, offset, callback, 0);
    }

    /**
     * Async like the logins: only errors thrown while queuing are retried, and the caller hears
     * nothing once the limit is passed.
     */
    private void getChatThread(final String id, final int offset, final RestCallback<ChatResponse> callback, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
        }
        else
        {
            try
            {
                mRestClient.getChatThread(id, offset, new RestCallback<ChatResponse>()
                {
                    @Override
                    public void success(ChatResponse res, Response response)
                    {
                        // Stored before the callback runs so the next request, for example sending
                        // a message in this thread, carries the new thread cookie.
                        uqThreadCookie = parseCookie(response, "__uqthread");
                        callback.success(res, response);
                    }
                });
            } catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "getChatThread, retry : " + retries, e);
                getChatThread(id, offset, callback, retries+1);
            }
        }
    }

    public ValidateMessageResponse validateChatMessage(String id, String message)
    {
        return validateChatMessage(id, message, 0);
    }

    /**
     * Public overload with an explicit counter; a caller passing a counter above 2 gets the
     * failure toast and null without any request.
     */
    public ValidateMessageResponse validateChatMessage(String id, String message, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.validateChatMessage(id, message);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "validateChatMessage, retry : " + retries, e);
                return validateChatMessage(id, message, retries+1);
            }
        }
    }

    public SendMessageResponse sendChatMessage(String id, String message, String xcode)
    {
        return sendChatMessage(id, message, xcode, 0);
    }

    /**
     * message and xcode are sent as given on each attempt; null after three thrown failures.
     */
    public SendMessageResponse sendChatMessage(String id, String message, String xcode, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.sendChatMessage(id, message, xcode);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "sendChatMessage, retry : " + retries, e);
                return sendChatMessage(id, message, xcode, retries+1);
            }
        }
    }

    public GenericResponse deleteConversation(final String id)
    {
        return deleteConversation(id, 0);
    }

    public GenericResponse deleteConversation(final String id, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                // The request carries an empty text body and the conversation id.
                return mRestClient.deleteConversation(id, new TypedString(""));
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "deleteConversation, retry : " + retries, e);
                return deleteConversation(id, retries+1);
            }
        }
    }

    public void reportUser(String id, String message)
    {
        reportUser(id, message, 0);
    }

    /**
     * The form map with user_id and message is rebuilt on each attempt, and the server's reply is
     * discarded.
     */
    public void reportUser(final String id, final String message, final int retries)
    {
        if (retries > MAX_RETRIES)
            toastNetworkFailed();
        else
        {
            Map<String, String> parts = new HashMap<String, String>();
            parts.put("user_id", id);
            parts.put("message", message);
            try
            {
                mRestClient.reportUser(parts);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "reportUser, retry : " + retries, e);
                reportUser(id, message, retries+1);
            }
        }
    }

    public GenericResponse blockUser(String id)
    {
        return blockUser(id, 0);
    }

    /**
     * Returns the server's GenericResponse, or null after three thrown failures.
     */
    private GenericResponse blockUser(final String id, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.blockUser(id);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "blockUser, retry : " + retries, e);
                return blockUser(id, retries+1);
            }
        }
    }

    public ArrayList<EditField> getEditFields()
    {
        return getEditFields(0);
    }

    /**
     * The edit field list comes straight from the service; null on final failure, so callers must
     * expect null rather than an empty list.
     */
    private ArrayList<EditField> getEditFields(int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.getEditFields();
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "getEditFields, retry : " + retries, e);
                return getEditFields(retries+1);
            }
        }
    }

    public TownSearchResponse getTownSearch(String countryId, String text)
    {
        return getTownSearch(countryId, text, 0);
    }

    /**
     * Town search within one country by free text; both values pass through unchanged.
     */
    private TownSearchResponse getTownSearch(String countryId, String text, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.getTownSearch(countryId, text);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "getTownSearch, retry : " + retries, e);
                return getTownSearch(countryId, text, retries+1);
            }
        }
    }

    public void setMainPhoto(String id)
    {
        setMainPhoto(id, 0);
    }

    /**
     * No result is returned; a failure that is not thrown goes unnoticed here.
     */
    private void setMainPhoto(String id, int retries)
    {
        if (retries > MAX_RETRIES)
            toastNetworkFailed();
        else
        {
            try
            {
                mRestClient.setMainPhoto(id);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "setMainPhoto, retry : " + retries, e);
                setMainPhoto(id, retries+1);
            }

        }
    }

    public void deletePhoto(String id)
    {
        deletePhoto(id, 0);
    }

    /**
     * Same shape as setMainPhoto: one id, no return value, at most three attempts.
     */
    private void deletePhoto(String id, int retries)
    {
        if (retries > MAX_RETRIES)
            toastNetworkFailed();
        else
        {
            try
            {
                mRestClient.deletePhoto(id);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "deletePhoto, retry : " + retries, e);
                deletePhoto(id, retries+1);
            }
        }
    }

    public PickupLineResponse getPickupLines()
    {
        return getPickupLines(0);
    }

    /**
     * Synchronous fetch; null after three thrown failures.
     */
    private PickupLineResponse getPickupLines(int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.getPickupLines();
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "getPickupLines, retry : " + retries, e);
                return getPickupLines(retries+1);
            }
        }
    }

    public PasswordResponse getRecoverPassword(final String email)
    {
        return getRecoverPassword(email, 0);
    }

    /**
     * Sends the email for password recovery; the PasswordResponse, or null, goes back to the
     * caller.
     */
    private PasswordResponse getRecoverPassword(final String email, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.getRecoverPassword(email);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "getRecoverPassword, retry : " + retries, e);
                return getRecoverPassword(email, retries+1);
            }
        }
    }

    public GuessWhoCountResponse getGuessMeCount()
    {
        return getGuessMeCount(0);
    }

    /**
     * Synchronous count fetch with the usual three-attempt limit.
     */
    private GuessWhoCountResponse getGuessMeCount(int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.getGuessMeCount();
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "getGuessMeCount, retry : " + retries, e);
                return getGuessMeCount(retries+1);
            }
        }
    }

    public GuessYesNoPoolResponse getGuessYesNoPool()
    {
        return getGuessYesNoPool(0);
    }

    /**
     * Loads the pool for the yes/no game; null when all attempts throw.
     */
    private GuessYesNoPoolResponse getGuessYesNoPool(int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.getGuessYesNoPool();
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "getGuessYesNoPool, retry : " + retries, e);
                return getGuessYesNoPool(retries+1);
            }
        }
    }

    public GuessWhoResponse getGuessMe()
    {
        return getGuessMe(0);
    }

    /**
     * Fetches one guess-who round; null on final failure.
     */
    private GuessWhoResponse getGuessMe(int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.getGuessMe();
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "getGuessMe, retry : " + retries, e);
                return getGuessMe(retries+1);
            }
        }
    }

    public void sendGuessWhoChoice(String gameId, String userId, String pictureId)
    {
        sendGuessWhoChoice(gameId, userId, pictureId, 0);
    }

    /**
     * The choice is sent with no reply returned; callers cannot tell success from a swallowed
     * failure once the limit passes.
     */
    private void sendGuessWhoChoice(String gameId, String userId, String pictureId, int retries)
    {
        if (retries > MAX_RETRIES)
            toastNetworkFailed();
        else
        {
            try
            {
                mRestClient.sendGuessWhoChoice(gameId, userId, pictureId);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "sendGuessWhoChoice, retry : " + retries, e);
                sendGuessWhoChoice(gameId, userId, pictureId, retries+1);
            }
        }

    }

    public GuessWhoChoiceResponse sendGuessWhoSkip(String gameId)
    {
        return sendGuessWhoSkip(gameId, 0);
    }

    /**
     * Unlike the choice, the skip returns the server's GuessWhoChoiceResponse.
     */
    private GuessWhoChoiceResponse sendGuessWhoSkip(String gameId, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.sendGuessWhoSkip(gameId);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "sendGuessWhoSkip, retry : " + retries, e);
                return sendGuessWhoSkip(gameId, retries+1);
            }
        }
    }

    /**
     * mainPictureId is sent as the picture id of the choice; type passes through unchanged.
     */
    public void sendYesNoChoice(String userId, String mainPictureId, String type)
    {
        sendYesNoChoice(userId, mainPictureId, type, 0);
    }

    private void sendYesNoChoice(String userId, String pictureId, String type, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
        }
        else
        {
            try
            {
                mRestClient.sendYesNoChoice(userId, pictureId, type);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "sendYesNoChoice, retry : " + retries, e);
                sendYesNoChoice(userId, pictureId, type, retries+1);
            }
        }
    }

    public GCMRegisterResponse sendGcmId(String registrationId)
    {
        return sendGcmId(registrationId, 0);
    }

    /**
     * Registers the push registration id with the server and returns its GCMRegisterResponse.
     */
    private GCMRegisterResponse sendGcmId(String registrationId, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.sendGcmId(registrationId);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "sendGcmId, retry : " + retries, e);
                return sendGcmId(registrationId, retries+1);
            }
        }
    }

    public NotificationsResponse getNotificationSettings()
    {
        return getNotificationSettings(0);
    }

    /**
     * Synchronous settings fetch; null after three thrown failures.
     */
    private NotificationsResponse getNotificationSettings(int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.getNotificationSettings();
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "getNotificationSettings, retry : " + retries, e);
                return getNotificationSettings(retries+1);
            }
        }
    }

    public void sendNotificationsSettings(boolean messages, boolean games)
    {
        sendNotificationsSettings(messages, games, 0);
    }

    /**
     * The booleans go to the server as 0/1, games first. For example, messages=true and
     * games=false send (0, 1).
     */
    private void sendNotificationsSettings(boolean messages, boolean games, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
        }
        else
        {
            final int gamesInt = games ? 1 : 0;
            try
            {
                final int messagesInt = messages ? 1 : 0;
                mRestClient.sendNotificationSettings(gamesInt, messagesInt);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "getNotificationSettings, retry : " + retries, e);
                sendNotificationsSettings(messages, games, retries+1);
            }
        }
    }

    public void sendGameFilterParameters(String gender, Integer homeTownId)
    {
        sendGameFilterParameters(gender, homeTownId, 0);
    }

    /**
     * homeTownId is a boxed Integer and is passed on as is, null included.
     */
    private void sendGameFilterParameters(String gender, Integer homeTownId, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
        }
        else
        {
            try
            {
                mRestClient.sendGameFilterParameters(gender, homeTownId);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "getNotificationSettings, retry : " + retries, e);
                sendGameFilterParameters(gender, homeTownId, retries+1);
            }
        }
    }

    public NewMessagesCountResponse getNewMessagesCount()
    {
        return getNewMessagesCount(0);
    }

    /**
     * Differs from the shared pattern: it neither records lastError nor toasts, and it returns
     * null silently after three failures.
     */
    private NewMessagesCountResponse getNewMessagesCount(int retries)
    {
        NewMessagesCountResponse res = null;
        try
        {
            if (retries > MAX_RETRIES)
            {
                res = null;
            }
            else
            {
                res = mRestClient.getNewMessagesCount();
            }
        }
        catch (RetrofitError e)
        {
            Ln.d(RETROFIT_ERROR, "getNewMessagesCount, retry : " + retries, e);
            // Each failure also fires a background GET of the failed URL through RequestTask,
            // whose result is ignored. Three failures therefore mean three extra GETs and a null
            // result.
            new RequestTask().execute(e.getUrl());
            res = getNewMessagesCount(retries+1);
        }
        return res;
    }

    public VIPPurchaseResponse sendVIPSubscriptionPurchase(String purchaseData, String dataSignature, String sku)
    {
        return sendVIPSubscriptionPurchase(purchaseData, dataSignature, sku, 0);
    }

    /**
     * The only call that goes through the fixed-host proxy; purchase data, signature and SKU are
     * sent unchanged.
     */
    private VIPPurchaseResponse sendVIPSubscriptionPurchase(String purchaseData, String dataSignature, String sku, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestHttpsClient.sendVIPSubscriptionPurchase(purchaseData, dataSignature, sku);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "sendVIPSubscriptionPurchase, retry : " + retries, e);
                return sendVIPSubscriptionPurchase(purchaseData, dataSignature, sku, retries+1);
            }
        }
    }

    public GenericResponse sendGpsCoords(String gpsNorth, String gpsEast, String type)
    {
        return sendGpsCoords(gpsNorth, gpsEast, type, 0);
    }

    /**
     * Coordinates are passed as strings, exactly as the caller formatted them.
     */
    private GenericResponse sendGpsCoords(String gpsNorth, String gpsEast, String type, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.sendGpsCoords(gpsNorth, gpsEast, type);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "sendGpsCoords, retry : " + retries, e);
                return sendGpsCoords(gpsNorth, gpsEast, type, retries+1);
            }
        }
    }

    public GenericResponse sendVIPCancel(String orderId)
    {
        return sendVIPCancel(orderId, 0);
    }

    /**
     * The literal "text/plain" goes as the first argument of the service call, ahead of the order
     * id.
     */
    private GenericResponse sendVIPCancel(String orderId, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.sendVIPCancel("text/plain", orderId);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "sendVIPCancel, retry : " + retries, e);
                return sendVIPCancel(orderId, retries+1);
            }
        }
    }

    /**
     * A single attempt with no retry, no lastError and no toast; any thrown error is dropped.
     */
    public void sendAccountTrackOpen(String token)
    {
        try
        {
            mRestClient.sendAccountTrackOpen(token);
        }
        catch (RetrofitError e)
        {

        }
    }

    /**
     * A single attempt; the result is null when the call throws, and no error is recorded.
     */
    public GenericResponse setSocial(String provider, Boolean active, String token)
    {
        GenericResponse result = null;
        try
        {
            result = mRestClient.setSocial(provider, active, token);
        }
        catch (RetrofitError e)
        {

        }
        return result;
    }

    public TokenResponse getDeleteToken()
    {
        return getDeleteToken(0);
    }

    /**
     * Fetches a token for account deletion, with the usual retry limit.
     */
    private TokenResponse getDeleteToken(int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.getDeleteToken();
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "getDeleteToken, retry : " + retries, e);
                return getDeleteToken(retries+1);
            }
        }
    }

    public GenericResponse sendDeleteMyAccount(String token)
    {
        return sendDeleteMyAccount(token, 0);
    }

    /**
     * Sends the given token to delete the account; null after three thrown failures.
     */
    private GenericResponse sendDeleteMyAccount(String token, int retries)
    {
        if (retries > MAX_RETRIES)
        {
            toastNetworkFailed();
            return null;
        }
        else
        {
            try
            {
                return mRestClient.sendDeleteMyAccount(token);
            }
            catch (RetrofitError e)
            {
                lastError = e;
                Ln.d(RETROFIT_ERROR, "sendDeleteMyAccount, retry : " + retries, e);
                return sendDeleteMyAccount(token, retries+1);
            }
        }
    }

    /**
     * Logs in again with the stored user id and the auth token that storeCookie saved. A caller
     * that asks while a restore is pending waits for its outcome. The in-progress flag is cleared
     * on both outcomes. On a transport failure neither callback method runs, so the original
     * requests get no answer.
     */
    private void restoreSession(final SessionRestoreCallback callback) {
		// The callback joins the list before the check, so a caller arriving during a pending
		// restore is notified together with the first one.
		mRestoreWaiting.add(callback);
		if (mSessionRestoreInProgress) {
			return;
		}
		mSessionRestoreInProgress = true;
		// Uses the user id and the auth token from the last storeCookie call.
		mRestClient.loginWithToken(mPreferences.userId().get(), mPreferences.authToken().get(), new Callback<LoginResponse>() {

			@Override
			public void success(LoginResponse res, Response response) {
				if (res != null && res.success()) {
					// The new session is stored before any waiter retries, so the rerun requests
					// carry it.
					storeCookie(res, response);
					for (SessionRestoreCallback waiting : mRestoreWaiting) {
						waiting.onRetry();
					}
				} else {
					for (SessionRestoreCallback waiting : mRestoreWaiting) {
						waiting.onFailedToRestore();
					}
				}
				// The list is cleared only after every waiter has been notified, and the flag is
				// reset last, so the next auth failure starts a fresh restore.
				mRestoreWaiting.clear();
				mSessionRestoreInProgress = false;
			}

			@Override
			public void failure(RetrofitError error) {
				// The flag is reset here too, so a later unauthenticated response can try again.
				mRestoreWaiting.clear();
				mSessionRestoreInProgress = false;
				Ln.d(RETROFIT_ERROR, "restoreSession" + error);
			}
		});
	}

	/**
	 * Outcome of a restoreSession request: onRetry after a new session has been stored,
	 * onFailedToRestore when the token login does not succeed.
	 */
	public interface SessionRestoreCallback {

		public abstract void onFailedToRestore();

		public abstract void onRetry();
	}

	/**
	 * Delegates to the response's own flag.
	 */
	public boolean isAuthenticated(com.torrara.android.api.response.Response res) {
		return res.isAuthenticated();
	}

	@UiThread
	public void postLogOut() {
		bus.post(new LogOutEvent());
	}

	/**
	 * An empty string is stored when the response has no session cookie, and the interceptor then
	 * leaves the session part out. The auth token saved here is what restoreSession later logs in
	 * with.
	 */
	public void storeCookie(BaseLoginResponse res, Response response) {
		mPreferences.authCookieValue().put(parseCookie(response, SESSION));
		mPreferences.authToken().put(res.getAuthToken());
	}

	/**
	 * Scans the headers in order, and the first Set-Cookie whose value contains key wins. The
	 * value runs from just after "key=" up to the first ';'. Example: "session=abc123; path=/"
	 * with key "session" gives start 0+8=8 and end 14, so "abc123". With no match it returns "".
	 */
	private String parseCookie(Response response, String key) {
		for (Header header : response.getHeaders()) {
			if (header.getName() != null && header.getName().equalsIgnoreCase("set-cookie")) {
			    if (header.getValue().contains(key))
			    {
    				String cookieString = header.getValue();
    				String searchKey = key + "=";
    				int sessionIndex = cookieString.indexOf(searchKey) + searchKey.length();
    				return cookieString.substring(sessionIndex, cookieString.indexOf(";"));
			    }
			}
		}
		return "";
	}

	/**
	 * Runs on the main thread because the interceptor calls it from request threads.
	 */
	@UiThread
	public void sendNoConnectionEvent() {
		bus.post(new NoNetworkConnectionEvent());
	}

	/**
	 * Reports lastError to the server with its URL, message and body, then shows the toast. The
	 * body is read only when it is a TypedByteArray. Any exception while building or sending the
	 * report, for instance when the error has no response, is swallowed, so the toast always
	 * appears.
	 */
	public void toastNetworkFailed()
	{
        try
        {
            if (lastError != null)
            {
                String bodyTxt = null;
                if (lastError.getResponse().getBody() != null)
                {
                    String rawBodyTxt = new String((((TypedByteArray) lastError.getResponse().getBody()).getBytes()));
                    if (rawBodyTxt != null)
                        bodyTxt = rawBodyTxt;
                }

                Map<String, String> parts = new HashMap<String, String>();
                parts.put("url", lastError.getUrl());
                parts.put("message", lastError.getMessage());
                parts.put("body", bodyTxt);
                // Sent synchronously through the same proxy, so it goes through the same
                // interceptor and cookies.
                mRestClient.sendResponseError(parts);
            }
        }
        catch (Exception e)
        {

        }

		showToastNetworkFailed();
	}

	/**
	 * Shows the failure message with the application context, so no Activity is needed.
	 */
	@UiThread
	public void showToastNetworkFailed() {
		Toast.makeText(app, R.string.network_unreachable, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shown before postLogOut when getMyProfile finds the account banned.
	 */
	@UiThread
	public void toastProfileBanned() {
		Toast.makeText(app, R.string.banned_account, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Background plain HTTP GET with the Apache client; getNewMessagesCount is its only caller,
	 * and it ignores the result.
	 */
	class RequestTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					// The connection is closed first so it can be released; the IOException is
					// caught just below and leaves the result null.
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			// A new client is created for each task, so its connection manager is shut down once
			// the task is done.
			httpclient.getConnectionManager().shutdown();
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
